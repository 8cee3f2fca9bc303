/* Stand-in for the AndEngine GLES1 engine: a resolution policy with no behaviour, since nothing is drawn (written for this project, not the real engine). */
package org.anddev.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy implements IResolutionPolicy {
}
