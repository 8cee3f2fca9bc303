/*
 * Reads Flash motion XML assets into MotionInfo objects and keeps them in one shared map keyed by
 * the motion path passed to initMotionInfos. A parse reads the root's source/Source child for the
 * base pose and that element's dimensions and transformationPoint children for bounds and pivot.
 * It then reads each Keyframe child of the root in order, filling gaps from the previous key
 * frame. getMotionInfos only reads the map, so a path must first be loaded by initMotionInfos, or
 * by restoreMotionData, which swaps in a whole map written earlier by saveMotionData.
 */
package com.melverio.andplugin;

import android.content.res.AssetManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FlashMotionCache {
	
	
	public static FlashMotionCache INSTANCE = 
		new FlashMotionCache();
	
	/**
	 * Maps the bare motion path to its MotionInfo; restoreMotionData replaces the whole map.
	 */
	private HashMap flashMotionInfoCache = 
		new HashMap();	
	
	private FlashMotionCache(){
		
	}
	
	/**
	 * Looks only at direct children and skips text and other non-element nodes. Tag names must
	 * match exactly, including any prefix such as geom:. A null name returns every child element
	 * in document order, and no match gives an empty list.
	 */
	private ArrayList findElement( Element root, String itemName )
	{
		ArrayList nodeList = new ArrayList();
		
		NodeList nodes = root.getChildNodes();	
		int count = nodes.getLength();

		for( int i = 0; i < count; i++ ){
			Node n = nodes.item(i);
	
			if( !(n instanceof Element ) ) continue;
	
			Element e = (Element)n;
	
			if( itemName == null ){
				nodeList.add(e);
				continue;
			}
	
			if( itemName.equals( e.getTagName() ) ){
				nodeList.add(e);
			}
		}	
	
		return nodeList;
	}
	
	private MotionInfo getMotionInfo(Element e)
	{				
		MotionInfo motionInfo = new MotionInfo();
		
		// getAttribute yields an empty string for an absent attribute, so a missing duration, or
		// any Source, rectangle or point attribute below, throws NumberFormatException;
		// elementType is the only one that may be absent.
		String duration =e.getAttribute("duration");
		motionInfo.duration = Integer.parseInt(duration);
		
		//get Source element child node
		ArrayList sourceElement = findElement(e,"source");
		// Only the first match is used at each level; a missing source, Source, dimensions or
		// transformationPoint element throws IndexOutOfBoundsException.
		Element sourceNode = (Element) sourceElement.get(0);		
		ArrayList childNodes = findElement(sourceNode, "Source");
		
		//get frameRate, x, y, scaleX, scaleY, elementType, rotation
		String frameRate = ((Element)childNodes.get(0)).getAttribute("frameRate");
		String x = ((Element)childNodes.get(0)).getAttribute("x");
		String y = ((Element)childNodes.get(0)).getAttribute("y");
		String scaleX = ((Element)childNodes.get(0)).getAttribute("scaleX");
		String scaleY = ((Element)childNodes.get(0)).getAttribute("scaleY");
		String rotation = ((Element)childNodes.get(0)).getAttribute("rotation");
		String elementType = ((Element)childNodes.get(0)).getAttribute("elementType");

		//get Source's dimensions child node
		ArrayList dimensionsElement = findElement((Element)childNodes.get(0), "dimensions");
		Element dimensionsNode = (Element) dimensionsElement.get(0);
		ArrayList dimensionsChildNodes = findElement(dimensionsNode, "geom:Rectangle");
		
		//get top, left, width, height
		String top = ((Element)dimensionsChildNodes.get(0)).getAttribute("top");
		String left = ((Element)dimensionsChildNodes.get(0)).getAttribute("left");
		String width = ((Element)dimensionsChildNodes.get(0)).getAttribute("width");
		String height = ((Element)dimensionsChildNodes.get(0)).getAttribute("height");
		
		//get Source's transformationPoint child node
		ArrayList transformationPointElement = findElement((Element)childNodes.get(0), "transformationPoint");
		Element transformationPointNode = (Element)transformationPointElement.get(0);
		ArrayList transformationPointChildNodes = findElement(transformationPointNode, "geom:Point");
		
		//get x,y
		String geomPointX = ((Element)transformationPointChildNodes.get(0)).getAttribute("x");
		String geomPointY = ((Element)transformationPointChildNodes.get(0)).getAttribute("y");	
		
		//assign data
		motionInfo.frameRate = Integer.parseInt(frameRate);
		motionInfo.pX = Float.parseFloat(x);
		motionInfo.pY = Float.parseFloat(y);
		motionInfo.pScaleX = Float.parseFloat(scaleX);
		motionInfo.pScaleY = Float.parseFloat(scaleY);
		motionInfo.pRotation = Float.parseFloat(rotation);
		motionInfo.elementType = elementType;
		
		motionInfo.top = Float.parseFloat(top);
		motionInfo.left = Float.parseFloat(left);
		motionInfo.width = Float.parseFloat(width);
		motionInfo.height = Float.parseFloat(height);
		
		motionInfo.geomPointX = Float.parseFloat(geomPointX);
		motionInfo.geomPointY = Float.parseFloat(geomPointY);
		
		//get Keyframe
		ArrayList keyFramesNodes = findElement(e, "Keyframe");
				
		//parse keyFramesNodes
		parseKeyFrameInfo(keyFramesNodes,motionInfo);	
		
		return motionInfo;
	}
	
	/**
	 * Appends one KeyFrameInfo per Keyframe element to pMotionInfo.keyFrameCache in document
	 * order. Inheritance reads the last appended entry, which is always the key frame just before.
	 */
	private void parseKeyFrameInfo(ArrayList keyFrameElements ,MotionInfo pMotionInfo)
	{
		KeyFrameInfo keyFrame = null;		
		final int count = keyFrameElements.size();
		
		for(int i = 0;i < count;i++)
		{
			keyFrame = new KeyFrameInfo();
			
			Element keyFrameNode = (Element) keyFrameElements.get(i);
			
			String index = keyFrameNode.getAttribute("index");
			String firstFrame = keyFrameNode.getAttribute("firstFrame");
			String rotation = keyFrameNode.getAttribute("rotation");
			String x = keyFrameNode.getAttribute("x");
			String y = keyFrameNode.getAttribute("y");
			String scaleX = keyFrameNode.getAttribute("scaleX");
			String scaleY = keyFrameNode.getAttribute("scaleY");
			String blank = keyFrameNode.getAttribute("blank");
			
			// index is the only attribute every key frame must have; an absent or empty one throws
			// NumberFormatException.
			keyFrame.index = Integer.parseInt(index);
			
			if(firstFrame.length() > 0)
				keyFrame.firstFrame = Integer.parseInt(firstFrame);
			
			if(rotation.length() > 0)
				keyFrame.rotation = Float.parseFloat(rotation);
			
			if(x.length() > 0)
				keyFrame.pX = Float.parseFloat(x);
			
			if(y.length() > 0)
				keyFrame.pY = Float.parseFloat(y);
			
			if(scaleX.length() > 0)
				keyFrame.pScaleX = Float.parseFloat(scaleX);
			
			if(scaleY.length() > 0)
				keyFrame.pScaleY = Float.parseFloat(scaleY);
			
			// blank is true only when its text is true, ignoring case; any other text, or no
			// attribute, gives false.
			if(keyFrameNode.hasAttribute("blank") && blank.length() > 0)
				keyFrame.bBlank = Boolean.parseBoolean(blank);
			else
				keyFrame.bBlank = false;
			
			// missing attributes of later key frames are taken from the previous key frame
			if(i >= 1)
			{
				if(!keyFrameNode.hasAttribute("rotation"))//如无旋转角度属性，则由skew属性或上一关键帧得到旋转角度
				{
					if(keyFrameNode.hasAttribute("skewX") && keyFrameNode.hasAttribute("skewY"))//如果同时存在skewX与skewY,取这两个属性的平均数
					{
						// For example, skewX 10 and skewY 20 give rotation 15. An empty skewX
						// leaves 0 in the sum, so skewY 20 alone then gives 10.
						String skewX = keyFrameNode.getAttribute("skewX");
						
						if(skewX.length() > 0)
							keyFrame.rotation = Float.parseFloat(skewX);
						
						String skewY = keyFrameNode.getAttribute("skewY");
						
						if(skewY.length() > 0)
							keyFrame.rotation = (keyFrame.rotation +  Float.parseFloat(skewY))/2;
					}
					else if(keyFrameNode.hasAttribute("skewX"))//是否存在skewX属性，该属性表示旋转角度
					{
						String skewX = keyFrameNode.getAttribute("skewX");
						
						if(skewX.length() > 0)
							keyFrame.rotation = Float.parseFloat(skewX);
					}
					else//沿用上一关键帧的旋转角度
					{
						keyFrame.rotation = pMotionInfo.keyFrameCache.get(pMotionInfo.keyFrameCache.size() - 1).rotation;
					}					
				}
				
				// Inheritance depends on the attribute being absent, so an attribute that is
				// present but empty is not inherited and stays 0.
				if(!keyFrameNode.hasAttribute("x"))
				{
					keyFrame.pX = pMotionInfo.keyFrameCache.get(pMotionInfo.keyFrameCache.size() - 1).pX;
				}
				
				if(!keyFrameNode.hasAttribute("y"))
				{
					keyFrame.pY = pMotionInfo.keyFrameCache.get(pMotionInfo.keyFrameCache.size() - 1).pY;
				}
				
				if(!keyFrameNode.hasAttribute("scaleX"))
				{
					keyFrame.pScaleX = pMotionInfo.keyFrameCache.get(pMotionInfo.keyFrameCache.size() - 1).pScaleX;
				}
				
				if(!keyFrameNode.hasAttribute("scaleY"))
				{
					keyFrame.pScaleY = pMotionInfo.keyFrameCache.get(pMotionInfo.keyFrameCache.size() - 1).pScaleY;
				}
			}
			
			ArrayList tweensNodes = findElement(keyFrameNode,"tweens");
			
			// Only the first tweens child's first SimpleEase is read. A tweens element without
			// SimpleEase throws IndexOutOfBoundsException, and a missing ease attribute throws
			// NumberFormatException.
			if(tweensNodes.size() > 0)
			{
				ArrayList simpleEaseNodes =  findElement((Element) tweensNodes.get(0),"SimpleEase");
				
				String ease = ((Element)simpleEaseNodes.get(0)).getAttribute("ease");
				keyFrame.ease = Float.parseFloat(ease);					
			}	
						
			pMotionInfo.keyFrameCache.add(keyFrame);
		}
	}
	
	private MotionInfo parseMotion(AssetManager pAssets,String pFileFullPath){
		
		// Any failure while opening or reading the document, including the parse exceptions above,
		// is rethrown as an Error that wraps the cause.
		try{
			Document motion = XMLUtil.openDocument( pAssets, pFileFullPath );		
			Element root = motion.getDocumentElement();		
			MotionInfo motionInfo = getMotionInfo(root);
			// Records the base-prefixed path, while the cache key stays the bare motion path.
			motionInfo.fileFullPath = pFileFullPath;
			return motionInfo;
		}catch( Exception e ){
			throw new Error( e );
		}
	}
	
	public MotionInfo getMotionInfos(String pMotionPath){		
		return  (MotionInfo)flashMotionInfoCache.get(pMotionPath);

	}
	
	public MotionInfo initMotionInfos(AssetManager pAssets, String pBasePath ,String pMotionPath){
		
		// The key leaves out pBasePath, so the same motion path asked for under a different base
		// returns the entry parsed first.
		MotionInfo motionInfo = (MotionInfo)flashMotionInfoCache.get( pMotionPath );		
	
		if( motionInfo == null )
		{
			String motionFullPath = pBasePath + pMotionPath;
			motionInfo = parseMotion(pAssets, motionFullPath );		
			
			flashMotionInfoCache.put( pMotionPath, motionInfo );
		}
		return motionInfo; 
	}
	
	/**
	 * The stream must hold a HashMap written by saveMotionData. On success it replaces everything
	 * cached so far. On any failure the stack trace is printed, the current map is kept and false
	 * is returned.
	 */
	public boolean restoreMotionData(InputStream pInputStream) {
		try {
			ObjectInputStream input = new ObjectInputStream(pInputStream);
			flashMotionInfoCache = (HashMap) input.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	public boolean saveMotionData(FileOutputStream out) {
		try {
			// Closing the object stream also closes the given file stream, so nothing more can be
			// written to it afterwards.
			ObjectOutputStream output = new ObjectOutputStream(out);
			output.writeObject(flashMotionInfoCache);
			output.flush();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * One motion file: the Source's base pose and bounds, and its key frames in document order.
	 */
	public static class MotionInfo implements Serializable {
		public int duration, frameRate;
		/**
		 * pX to pRotation come from the Source element, top to height from its geom:Rectangle, and
		 * geomPointX and geomPointY from its geom:Point.
		 */
		public float pX, pY, pScaleX, pScaleY, pRotation, top, left, width, height, geomPointX, geomPointY;
		public String elementType, fileFullPath;
		public ArrayList<KeyFrameInfo> keyFrameCache = new ArrayList<KeyFrameInfo>();
	}

	/**
	 * One Keyframe element; attributes left out stay 0 (false for bBlank) unless inherited.
	 */
	public static class KeyFrameInfo implements Serializable {
		public int index, firstFrame;
		public float rotation, pX, pY, pScaleX, pScaleY, ease;
		public boolean bBlank;
	}
}
