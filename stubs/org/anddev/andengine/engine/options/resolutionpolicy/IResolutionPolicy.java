/* Stand-in for the AndEngine GLES1 engine: the type of EngineOptions' resolution policy (written for this project, not the real engine). */
package org.anddev.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
