/* Stand-in for the AndEngine GLES1 engine: a plain View standing where the GL surface would be; it draws nothing (written for this project, not the real engine). */
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.view.View;

public class RenderSurfaceView extends View {
	public RenderSurfaceView(final Context pContext) {
		super(pContext);
	}
}
