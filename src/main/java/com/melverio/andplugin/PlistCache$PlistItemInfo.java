package com.melverio.andplugin;

public class PlistCache$PlistItemInfo  implements Cloneable ,Comparable {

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
	public PlistCache$PlistItemInfo clone(){
						
		PlistCache$PlistItemInfo clone = null ;
		
		try{
			// Shallow copy; it cannot fail because the class implements Cloneable.
			clone = (PlistCache$PlistItemInfo)super.clone();
		}catch(CloneNotSupportedException e){
			
		}
		return clone;
	}
	

	/**
	 * Orders by row, then column: y first, then x.
	 */
	public int compareTo(PlistCache$PlistItemInfo pi){		
		if( y == pi.y ){			
			return x - pi.x;
		}else{
			return y - pi.y;
		}		
	}

	@Override
	public int compareTo(Object another) {		
		return compareTo( (PlistCache$PlistItemInfo)another );		
	}
	
	public float xOffset(){
		// Offset from the original's corner to the trimmed quad; for example, offsetX 3,
		// originalWidth 100 and width 80 give 3 + 10 = 13.
		return offsetX + ( originalWidth - width ) / 2.0F;
	}
	
	public float yOffset(){
		// Same as xOffset, but with the plist's offsetY sign flipped.
		return -offsetY + ( originalHeight - height ) / 2.0F;
	}
}
