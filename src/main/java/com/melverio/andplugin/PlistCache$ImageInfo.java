package com.melverio.andplugin;

import java.util.HashMap;

/**
 * Atlas size, image path, and frames keyed by item name.
 */
public class PlistCache$ImageInfo {	
	public int totalWidth;
	public int totalHeight;
	public String fileFullPath;	
    public HashMap itemCache = new HashMap();
}
