/*
 * Parses property-list XML assets that describe a sprite sheet into ImageInfo objects. Each one
 * holds the sheet size and one PlistItemInfo per named sub-image, and all are cached by plist path
 * in a shared map. initPlistInfos opens the plist under the base path and takes the root's first
 * dict, then that dict's first two child dicts. The first of these gives the sheet size and the
 * second lists the items.
 */
package com.melverio.andplugin;

import android.content.res.AssetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class PlistCache {
	
	public static PlistCache INSTANCE = 
		new PlistCache();
	
	/**
	 * Keyed by the plist path without the base path.
	 */
	private HashMap _imageInfoCache = 
		new HashMap();
	
	private PlistCache(){
		
	}
	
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
	
	/**
	 * Joins the trimmed text of all direct text children, so indented text such as "  12 " reads
	 * as "12". Text inside nested elements is ignored, and an element without text gives an empty
	 * string.
	 */
	private String getTextData(Element e)
	{
		String textString  = "";
		
		NodeList nodes = e.getChildNodes();
		
		int count = nodes.getLength();
		
		for(int i=0; i<count; i++)
		{
			Node node = nodes.item(i);
			
			if(node instanceof Text)
			{
				Text textNode = (Text)node;
				textString += textNode.getData().trim();
			}
		}		
		return textString;
	}
	
	/**
	 * Reads the dict's children as alternating key and value elements and expects the keys width
	 * and height in either order. If child 0 says width, child 1 holds the width and child 3 the
	 * height; otherwise the two swap.
	 */
	private ImageInfo getImageInfo(Element e){
		
		ImageInfo imageInfo = new ImageInfo();
	
		ArrayList nodeList = findElement(e, null);		
		
		String picWidth = "";
		String picHeight = "";
		
		if(getTextData((Element)nodeList.get(0)).equals("width"))
		{
			picWidth = getTextData((Element)nodeList.get(1));
			picHeight = getTextData((Element)nodeList.get(3));
		}
		else
		{			
			picWidth = getTextData((Element)nodeList.get(3));
			picHeight = getTextData((Element)nodeList.get(1));
		}	
	
		imageInfo.totalWidth = Integer.parseInt(picWidth);
		imageInfo.totalHeight = Integer.parseInt(picHeight);
		
		return imageInfo;
	}
	
	/**
	 * Any failure, including a missing dict or a non-numeric value, is rethrown as an Error that
	 * wraps the cause.
	 */
	private ImageInfo parseConf( AssetManager pAssets ,String pConfPath ,String pFileFullPath)
	{
		ImageInfo imageInfo = null;
		
		try{
		    Document conf = XMLUtil.openDocument( pAssets, pConfPath );

		    Element plist = conf.getDocumentElement();

		    Element dict0 = (Element)findElement( plist, "dict" ).get(0);

		    List dicts = findElement( dict0, "dict" );
		
		    imageInfo = getImageInfo( (Element)dicts.get(0) );
			imageInfo.fileFullPath = pFileFullPath;
		
			parseItemInfo( (Element)dicts.get(1), imageInfo );
			
		} catch( Exception e ){
			throw new Error( e );
		}
		
		return imageInfo;
	}
	
	private void parseItemInfo( Element e, ImageInfo imageInfo ){
			
		ArrayList nodeList = findElement(e, null);

		// entries alternate between the item name and its data dict
		for( int i = 0, count = nodeList.size(); i < count; i+=2 ){
			PlistItemInfo itemInfo = new PlistItemInfo();
			itemInfo.itemName = getTextData((Element)nodeList.get(i));
			
			ArrayList dataList = findElement( (Element)nodeList.get(i+1), null );
		
			// Each item dict is read by position, not by key: the values at indices 1 to 15 must
			// be x, y, width, height, offsetX, offsetY, originalWidth and originalHeight, in that
			// order. A repeated item name replaces the earlier entry.
			itemInfo.x = Integer.parseInt( getTextData( (Element)dataList.get(1) ) );
			itemInfo.y = Integer.parseInt( getTextData( (Element)dataList.get(3) ) );
			itemInfo.width = Integer.parseInt( getTextData( (Element)dataList.get(5) ) );
			itemInfo.height = Integer.parseInt( getTextData( (Element)dataList.get(7) ) );
			itemInfo.offsetX = Float.parseFloat( getTextData( (Element)dataList.get(9) ) );
			itemInfo.offsetY = Float.parseFloat( getTextData( (Element)dataList.get(11) ) );
			itemInfo.originalWidth = Integer.parseInt( getTextData( (Element)dataList.get(13) ) );
			itemInfo.originalHeight = Integer.parseInt( getTextData( (Element)dataList.get(15) ) );		
			
			imageInfo.itemCache.put( itemInfo.itemName, itemInfo );
		}
	}
	
	public ImageInfo initPlistInfos(AssetManager pAssets,String pBasePath
			,String pImagePath, String pPlistPath){
		
		// Cached by pPlistPath only, so once a plist is loaded, later calls ignore their image and
		// base paths.
		ImageInfo imageInfo = (ImageInfo)_imageInfoCache.get( pPlistPath );
		
		if( imageInfo == null )
		{
			String imagePath = pBasePath + pImagePath;
			String confPath = pBasePath + pPlistPath;
			
			imageInfo = parseConf( pAssets, confPath ,imagePath);
			
			_imageInfoCache.put( pPlistPath, imageInfo );
		}
		
		return imageInfo;
	}

	public static class ImageInfo {	
		public int totalWidth;
		public int totalHeight;
		public String fileFullPath;	
	    public HashMap itemCache = new HashMap();
	}

	public static class PlistItemInfo  implements Cloneable ,Comparable {

		public int x;
		public int y;
		public int width;
		public int height;
		public float offsetX;
		public float offsetY;
		public int originalWidth;
		public int originalHeight;
		public String itemName;
	
		@Override
		public PlistItemInfo clone(){
						
			// Field-by-field copy. Because the class implements Cloneable, super.clone does not
			// throw, so the result is not null.
			PlistItemInfo clone = null ;
		
			try{
				clone = (PlistItemInfo)super.clone();
			}catch(CloneNotSupportedException e){
			
			}
			return clone;
		}
	

		/**
		 * Orders items top to bottom by y, then left to right by x, so an item at y 10 comes
		 * before one at y 20 whatever their x.
		 */
		public int compareTo(PlistItemInfo pi){		
			if( y == pi.y ){			
				return x - pi.x;
			}else{
				return y - pi.y;
			}		
		}

		@Override
		public int compareTo(Object another) {		
			return compareTo( (PlistItemInfo)another );		
		}
	
		/**
		 * Left edge of the trimmed image inside the untrimmed frame: half the trimmed-away width
		 * plus offsetX. For example, original 100, width 60 and offsetX 5 give 25.
		 */
		public float xOffset(){
			return offsetX + ( originalWidth - width ) / 2.0F;
		}
	
		public float yOffset(){
			// offsetY is negated, so a larger plist offset gives a smaller value. For example,
			// original 80, height 40 and offsetY 4 give -4 + 20 = 16.
			return -offsetY + ( originalHeight - height ) / 2.0F;
		}
	}
}
