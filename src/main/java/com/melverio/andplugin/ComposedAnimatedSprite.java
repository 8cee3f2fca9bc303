/*
 * Animated sprite for trimmed sheet frames that presents every frame as its untrimmed box. The
 * caller's position, size and pivots are kept as the frame box. On each tile change, flip or
 * resize, onSwitchFrame reads the region's current item and shrinks the superclass size to the
 * trimmed image's share of the box. It then works out where that image sits inside the box,
 * mirrored when flipped, and hands the shifted position and pivots to the superclass. The
 * overridden getters return the frame box, so callers never see the trimmed geometry.
 */
package com.melverio.andplugin;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

public class ComposedAnimatedSprite extends AnimatedSprite
{
	/**
	 * Number of tiles the animation cycles through; setFrameCount keeps it between 1 and the
	 * region's tile count.
	 */
	private int frameCount;
	private PlistCache.PlistItemInfo info = null;
	/**
	 * frameX to frameHeight hold the untrimmed frame box as the caller sees it; the superclass
	 * holds the trimmed image's real box.
	 */
	private float frameWidth;
	private float frameHeight;
	private float frameX;
	private float frameY;
	/**
	 * Where the trimmed image's corner sits inside the frame box, in frame-box units.
	 */
	private float offsetX;
	private float offsetY;
	/**
	 * Pivots as the caller set them, relative to the frame box; the superclass receives them
	 * shifted by the offset.
	 */
	private float frameRotationCenterX;
	private float frameRotationCenterY;
	private float frameScaleCenterX;
	private float frameScaleCenterY;
	
	public ComposedAnimatedSprite(float x, float y, float width, float height, PlistComposedTextureRegion tiledComposedTextureRegion)
	{
		super(x, y, width, height, tiledComposedTextureRegion);
		init(x, y);
	}
	
	public ComposedAnimatedSprite(float x, float y, float width, float height, PlistComposedTextureRegion tiledComposedTextureRegion, RectangleVertexBuffer rectangleVertexBuffer) 
	{
		super(x, y, width, height, tiledComposedTextureRegion, rectangleVertexBuffer);
		init(x, y);
	}
	
	public ComposedAnimatedSprite(float pX, float pY, PlistComposedTextureRegion pTiledComposedTextureRegion) 
	{
		super(pX, pY, pTiledComposedTextureRegion);
		init(pX, pY);
	}
	
	public ComposedAnimatedSprite(float pX, float pY, PlistComposedTextureRegion pTiledComposedTextureRegion, RectangleVertexBuffer pRectangleVertexBuffer) 
	{
		super(pX, pY, pTiledComposedTextureRegion, pRectangleVertexBuffer);
		init(pX, pY);
	}
	
	/**
	 * Reports the current item's untrimmed size from the plist, not the trimmed texture size.
	 */
	@Override
	public float getBaseWidth() 
	{
		return this.info.originalWidth;
	}

	@Override
	public float getBaseHeight() 
	{
		return this.info.originalHeight;
	}
	
	public String getCurrentName()
	{
		return this.info.itemName;
	}
	
	public int getFrameCount() 
	{
		return frameCount;
	}

	public void setFrameCount(int pFrameCount)
	{
		this.frameCount = pFrameCount;
		
		if (this.frameCount < 1) // clip minimum frame count to 1
		{ 
			this.frameCount = 1;
		}
		else if (this.frameCount > getRegion().getTileCount()) // clip maximum frame count to available number of frames
		{ 
			this.frameCount = getRegion().getTileCount();
		}
	}
	
	@Override
	public void nextTile()
	{
		super.nextTile();
		onSwitchFrame();
	}
	
	@Override
	public void setCurrentTileIndex(int pTileIndex)
	{
		// Wraps the index into the frame count, so with 4 frames index 6 becomes 2. The sprite is
		// then refitted to the new item.
		super.setCurrentTileIndex(pTileIndex % getFrameCount());
		onSwitchFrame();
	}
	
	@Override
	public void setCurrentTileIndex(int pTileColumn, int pTileRow)
	{
		// Rows are flattened using the total tile count as the row length, and the result is
		// wrapped as above.
		this.setCurrentTileIndex(pTileRow * getRegion().getTileCount() + pTileColumn);
	}
	
	@Override
	public void setFlippedHorizontal(boolean pFlipHorizontal) 
	{
		// Flipping changes the mirrored offset, so the sprite is refitted.
		super.setFlippedHorizontal(pFlipHorizontal);
		onSwitchFrame();
	}
	
	@Override
	public void setFlippedVertical(boolean pFlipVertical) 
	{
		super.setFlippedVertical(pFlipVertical);		
		onSwitchFrame();
	}
	
	/**
	 * Takes the box the superclass was built with as the frame box, with both pivots at its
	 * middle, and then fits the current item into it.
	 */
	private void init(float pX, float pY)
	{
		info = getRegion().getCurrentInfo();		
		this.frameX = pX;
		this.frameY = pY;
		this.frameWidth = super.getWidth();
		this.frameHeight = super.getHeight();
		this.frameScaleCenterX = this.frameWidth / 2;
		this.frameScaleCenterY = this.frameHeight / 2;
		this.frameRotationCenterX = this.frameWidth / 2;
		this.frameRotationCenterY = this.frameHeight / 2;		
		this.offsetX = this.info.xOffset();
		this.offsetY = this.info.yOffset();
		this.frameCount = getRegion().getTileCount();
		this.onSwitchFrame();
	}
	
	private void onSwitchFrame()
	{
		// Order matters: fixSize runs first because the flip lines read the new trimmed size from
		// super.getWidth(). For example, original width 100, trimmed width 60 and plist offset 5
		// give xOffset 25. With a frame width of 200 the image is 120 wide at offsetX 50, and a
		// horizontal flip moves it to 200 - 50 - 120 = 30.
		this.info = getRegion().getCurrentInfo();		
		this.fixSize();
		this.offsetX = this.info.xOffset() * this.frameWidth/this.info.originalWidth;
		this.offsetY = this.info.yOffset() * this.frameHeight/this.info.originalHeight;		

		if (this.getRegion().isFlippedHorizontal())
		{
			this.offsetX = this.frameWidth - this.offsetX - super.getWidth();
		}
		
		if (this.getRegion().isFlippedVertical())
		{
			this.offsetY = this.frameHeight - this.offsetY - super.getHeight();
		}
		
		this.fixPosition();
		this.fixScaleCenter();
		this.fixRotationCenter();
	}
	
	private void fixPosition()
	{
		super.setPosition(frameX + offsetX, frameY + offsetY);		
	}
	
	private void fixScaleCenter()
	{
		// Subtracting the offset keeps the pivot on the same point of the frame box, because the
		// superclass measures from the trimmed image's corner.
		super.setScaleCenter(frameScaleCenterX - offsetX, frameScaleCenterY - offsetY);
	}
	
	private void fixRotationCenter()
	{
		super.setRotationCenter(frameRotationCenterX - offsetX, frameRotationCenterY - offsetY);
	}
	
	private void fixSize()
	{		
		// Scales the trimmed size by frame width over original width, so the image keeps its share
		// of the frame box.
		super.setSize(info.width*this.frameWidth/this.info.originalWidth, info.height*this.frameHeight/this.info.originalHeight);
	}
	
	private PlistComposedTextureRegion getRegion()
	{
		return (PlistComposedTextureRegion)this.mTextureRegion;
	}
	
	@Override
	public void setPosition(float pX, float pY)
	{
		// Stores the frame-box origin; the superclass is placed at that origin plus the offset.
		this.frameX = pX;
		this.frameY = pY;
		this.fixPosition();
	}
	
	@Override
	public void setPosition(IEntity pOtherEntity)
	{
		this.frameX = pOtherEntity.getX();
		this.frameY = pOtherEntity.getY();
		this.fixPosition();
	}
	
	@Override
	public void setScaleCenterX(float pScaleCenterX)
	{
		this.frameScaleCenterX = pScaleCenterX;
		this.fixScaleCenter();
	}
	
	@Override
	public void setScaleCenterY(float pScaleCenterY)
	{
		this.frameScaleCenterY = pScaleCenterY;
		this.fixScaleCenter();
	}
	
	@Override
	public void setRotationCenterX(float pRotationCenterX)
	{
		this.frameRotationCenterX = pRotationCenterX;
		this.fixRotationCenter();
	}
	
	@Override
	public void setRotationCenterY(float pRotationCenterY)
	{
		this.frameRotationCenterY = pRotationCenterY;
		this.fixRotationCenter();
	}
	
	@Override
	public void setScaleCenter(float pX, float pY)
	{
		this.frameScaleCenterX = pX;
		this.frameScaleCenterY = pY;
		this.fixScaleCenter();
	}

	@Override
	public void setRotationCenter(float pX, float pY)
	{
		this.frameRotationCenterX = pX;
		this.frameRotationCenterY = pY;
		this.fixRotationCenter();
	}
	
	@Override
	public void setSize(float pWidth, float pHeight) 
	{
		// Changes the frame box, not the image; onSwitchFrame then rescales the image and
		// recomputes the offsets from the new box.
		this.frameWidth = pWidth;
		this.offsetX = this.info.xOffset() * this.frameWidth/this.info.originalWidth;
		this.frameHeight = pHeight;
		this.offsetY = this.info.yOffset() * this.frameHeight/this.info.originalHeight;
		this.onSwitchFrame();
	}
	
	@Override
	public void setWidth(float pWidth) 
	{
		this.frameWidth = pWidth;
		this.offsetX = this.info.xOffset() * this.frameWidth/this.info.originalWidth;
		this.onSwitchFrame();
	}
	
	@Override
	public void setHeight(float pHeight) 
	{
		this.frameHeight = pHeight;
		this.offsetY = this.info.yOffset() * this.frameHeight/this.info.originalHeight;
		this.onSwitchFrame();
	}
	
	@Override
	public float getWidthScaled() 
	{
		// Scaled sizes are based on the frame box, not on the trimmed image.
		return this.frameWidth * this.getScaleX();
	}
	
	@Override
	public float getHeightScaled() 
	{
		return this.frameHeight * this.getScaleY();
	}
	
	@Override
	public float getX() 
	{
		// Returns the frame-box origin, not the shifted position held by the superclass.
		return this.frameX;
	}
	
	@Override
	public float getY() 
	{
		return this.frameY;
	}
	
	@Override
	public float getWidth()
	{
		return this.frameWidth;
	}

	@Override
	public float getHeight()
	{
		return this.frameHeight;
	}
	
	@Override
	public float getScaleCenterX() 
	{
		return this.frameScaleCenterX;
	}
	
	@Override
	public float getScaleCenterY() 
	{
		return this.frameScaleCenterY;
	}
	
	@Override
	public float getRotationCenterX() 
	{
		return this.frameRotationCenterX;
	}

	@Override
	public float getRotationCenterY() 
	{
		return this.frameRotationCenterY;
	}
}
