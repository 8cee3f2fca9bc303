/* Stand-in for the AndEngine GLES1 engine: only a parameter type, since nothing is drawn (written for this project, not the real engine). */
package org.anddev.andengine.opengl.vertex;

public class RectangleVertexBuffer {
}
