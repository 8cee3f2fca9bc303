package com.melverio.andplugin;

import android.content.res.AssetManager;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class XMLUtil {

	/**
	 * Parses an asset without namespace awareness, so prefixed tags such as "geom:Rectangle" keep
	 * their literal names.
	 */
	public static Document openDocument(AssetManager pAssets, String pPath) throws Exception {
		InputStream in = pAssets.open(pPath);
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}
}
