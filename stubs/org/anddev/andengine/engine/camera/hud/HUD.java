/* Stand-in for the AndEngine GLES1 engine: the camera's head-up display, a scene in camera coordinates (written for this project, not the real engine). */
package org.anddev.andengine.engine.camera.hud;

import org.anddev.andengine.entity.scene.Scene;

public class HUD extends Scene {
}
