/* Stand-in for the AndEngine GLES1 engine: a sized, touchable entity (written for this project, not the real engine). */
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene.ITouchArea;

public interface IShape extends IEntity, ITouchArea {
}
