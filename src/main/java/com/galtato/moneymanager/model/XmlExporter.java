/*
 * Writes a simple XML stream: openEntry and closeEntry emit bare wrapper tags, and saveObject
 * writes one element per call with a child element for each pair. Output goes to a buffered stream
 * that is flushed only when closed, and text is encoded with the platform default charset.
 */
package com.galtato.moneymanager.model;

import android.util.Log;

import com.galtato.moneymanager.util.Pair;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Writes tags straight to the stream. Names are written exactly as given; values have &, < and >
 * escaped.
 */
public class XmlExporter {
	private BufferedOutputStream _bos;
	public XmlExporter(String fileName) throws FileNotFoundException {
		this(new BufferedOutputStream(new FileOutputStream(fileName)));
	}
	
	public XmlExporter(BufferedOutputStream bos) {
		_bos = bos;
	}
	
	public void close() throws IOException
	{
		// Does nothing when the exporter was built without a stream.
		if(_bos != null)
			_bos.close();
	}
	
	public void saveObject(String name, List<Pair> list) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<");
		sb.append(name);
		sb.append(">");
		for (Pair apair : list) {
			sb.append("<");
			sb.append(apair.first);
			sb.append(">");
			// Ampersands are replaced first so the entities added for < and > are not escaped
			// again; for example a<b&c becomes a&lt;b&amp;c.
			sb.append(String.valueOf(apair.second).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			sb.append("</");
			sb.append(apair.first);
			sb.append(">");
		}
		sb.append("</");
		sb.append(name);
		sb.append(">");
		Log.v("XmlExporter", sb.toString());
		_bos.write(sb.toString().getBytes());
	}
	
	public void openEntry(String name) throws IOException
	{
		_bos.write("<".getBytes());
		_bos.write(name.getBytes());
		_bos.write(">".getBytes());	
	}
	
	public void closeEntry(String name) throws IOException
	{
		_bos.write("</".getBytes());
		_bos.write(name.getBytes());
		_bos.write(">".getBytes());	
	}
}
