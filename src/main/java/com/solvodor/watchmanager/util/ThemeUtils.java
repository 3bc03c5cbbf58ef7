/*
 * Reads and writes the theme selection, stored as small XML files, and loads theme images from
 * disk. A selection file (WHICH_THEME_NAME under WHICH_THEME_PATH) records a directory and a file
 * name. getThemeValues reads that file through queryById, sets themeTempPath to the recorded
 * directory or to a fixed default directory, and then queries the theme's own XML. getDrawable
 * resolves image names against themeTempPath, so it depends on getThemeValues having run first.
 * writeThemes produces the selection file in the shape queryById reads, and getThemePosition turns
 * the stored path into an index.
 */
package com.solvodor.watchmanager.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ThemeUtils {
	public static final String THEME_FILE_PATH = "/system/themes/local_theme/";
	public static final String THEME_PIC_NAME  = "theme_preview.png";
	public static final String DEFAULT_NAME    = "theme.xml";
	public static final String THEME_PREVIEW_NAME = "theme-name";
	public static final String WHICH_THEME_NAME = "choose_theme.xml";
	public static final String THEME_PREVIEW_PATH = "/system/themes/local_preview";
	public static final String CHANGE_THEME_ING = "cn.solvodor.theme.change";
	public static final String CHANGE_THEME_OVER = "cn.solvodor.theme.changeover";
	
	/**
	 * getThemePosition replaces this with the external storage directory plus "/.amazingtheme"
	 * when storage is mounted, which changes where later getThemeValues calls look.
	 */
	public static String WHICH_THEME_PATH = "mnt/sdcard/.amazingtheme";
	public static String THEME_TAG_NAME = "theme";
	public static String PREVIEW_TAG_NAME = "theme_preview";
	public static String PREVIEW_TEXT_NAME = "preview_info";
	public static String WHICH_THEME = "whictheme";
	
	/**
	 * Shared by both image loaders, and each call resets it to null before decoding, so it holds
	 * only the most recent result.
	 */
	private static Bitmap cachedBitmap = null;
	/**
	 * Set only by getThemeValues; until then getDrawable builds paths that start with the text
	 * "null".
	 */
	public static String themeTempPath = null;
	
	//从主题目录中的文件读取图片
	public static Bitmap getDrawable( String drawableName) {
		
		cachedBitmap = null;
		

		try {			
			File file = new File(themeTempPath + File.separator + drawableName);
			// A missing file returns null without throwing.
			if(!file.exists())
				return cachedBitmap;

			FileInputStream in = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(in);
			// decodeStream returns null for data it cannot decode, and that null becomes the
			// result.
			cachedBitmap = BitmapFactory.decodeStream(bis);
			in.close();
		} catch (Exception exception) {
			exception.printStackTrace();					
		}		
		return cachedBitmap!=null? cachedBitmap : null;
	}
	
	//从指定路径的文件读取图片
	public static Bitmap getLocalDrawable( String fileName) {
		
		// Takes a complete path, unlike getDrawable, which prefixes themeTempPath.
		cachedBitmap = null;
		

		try {			
			File file = new File(fileName);
			if(!file.exists())
				return cachedBitmap;

			FileInputStream in = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(in);
			cachedBitmap = BitmapFactory.decodeStream(bis);
			in.close();
		} catch (Exception exception) {
			exception.printStackTrace();					
		}		
		return cachedBitmap!=null? cachedBitmap : null;
	}
	
	/**
	 * The list is read by position, so it needs at least three entries: Locale "zh_CN" reads index
	 * 0 under "name-zhCN", "zh_TW" reads index 1 under "name-zhTW", and any other locale reads
	 * index 2 under "name-en_US". A map without that key yields null.
	 */
	public static String getTitleName( ArrayList<HashMap<String, String>> list){
		String language = Locale.getDefault().toString();
		String titleName = null;
		if(language.equals("zh_CN")){
			titleName = list.get(0).get("name-zhCN");
		}else if(language.equals("zh_TW")){
			titleName = list.get(1).get("name-zhTW");
		}else{
			titleName = list.get(2).get("name-en_US");
		}
		return titleName;
	}
	
	public static ArrayList<HashMap<String, String>> getThemeValues(String tagName, String infoId) {
		ArrayList<HashMap<String, String>> list = null;
		ArrayList<HashMap<String, String>> whichThemeList = queryById(THEME_TAG_NAME, WHICH_THEME, WHICH_THEME_PATH, WHICH_THEME_NAME);
		// The selection is used only with exactly two entries, file_path at index 0 and file_name
		// at index 1, which is the order writeThemes emits.
		if (whichThemeList != null && whichThemeList.size() == 2 && 
			!whichThemeList.get(0).get("file_path").equals("")) {
			String themePath = whichThemeList.get(0).get("file_path");
			String themeName = whichThemeList.get(1).get("file_name");
			// This is set even when themeName is empty, so images resolve against the path while
			// the list stays null.
			themeTempPath = themePath;
			if (!themePath.equals("") && !themeName.equals("")) {
				list = queryById(tagName, infoId, themePath, themeName);			
			}
			
		} else {
			list = queryById(tagName, infoId, "/system/theme/default_theme", "theme.xml");
			themeTempPath = "/system/theme/default_theme";
		}
		// An empty list collapses to null, so callers only need to test for null.
		return list!=null && list.size() > 0 ? list : null;
	}
	
	public static boolean writeThemes(String path, String whichThemeName, String themePath, String themeName) {
		boolean flag = true;
		File themeFile = new File(path);
		if(!themeFile.exists()){
			// mkdir creates only the last directory level, so the parent must already exist.
			themeFile.mkdir();			
		}
		File file = new File(path + File.separator + whichThemeName);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}		
			
		}
		XmlSerializer serializer = Xml.newSerializer();
		try {
			OutputStream out = new FileOutputStream(path + File.separator + whichThemeName);
			String str = "";
			out.write(str.getBytes());
			out.flush();
			//系列化
			serializer.setOutput(out,"UTF-8");
			//文档开始
			serializer.startDocument("UTF-8",true);
			//根
			serializer.startTag("","themes");
			// The resulting tree is themes > theme > info id="whictheme" > infos > file_path,
			// file_name, which queryById(THEME_TAG_NAME, WHICH_THEME, ...) returns as two
			// one-entry maps.
			serializer.startTag("", "theme");
			
			serializer.startTag("", "info");
			serializer.attribute("", "id", "whictheme");
			
			serializer.startTag("", "infos");
			serializer.startTag("", "file_path");
			serializer.text(themePath);
			serializer.endTag("", "file_path");

			serializer.startTag("", "file_name");
			serializer.text(themeName);
			serializer.endTag("", "file_name");
			serializer.endTag("", "infos");
			
			serializer.endTag("", "info");

			serializer.endTag("", "theme");
			serializer.endTag("","themes");
			serializer.endDocument();
			out.flush();
			out.close();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			flag =  false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			flag = false;
		} catch (IOException e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	public static int getThemePosition() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) { 
			WHICH_THEME_PATH = Environment.getExternalStorageDirectory() + "/.amazingtheme";
		}
		
		String expandPath = WHICH_THEME_PATH;
		
		// The selection is read before the directory and file are created, so a file created in
		// this call is not parsed until the next call.
		ArrayList<HashMap<String, String>> whichThemeList = queryById(ThemeUtils.THEME_TAG_NAME, ThemeUtils.WHICH_THEME, ThemeUtils.WHICH_THEME_PATH, ThemeUtils.WHICH_THEME_NAME);
		File file = new File(ThemeUtils.WHICH_THEME_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
		
		File themeFile = new File(ThemeUtils.WHICH_THEME_PATH + File.separator +ThemeUtils.WHICH_THEME_NAME);
		if(!themeFile.exists()){
			try {
				themeFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}		
			
		}
		int j = 0;
		if (whichThemeList != null && whichThemeList.size() == 2 && 
				!whichThemeList.get(0).get("file_path").equals("")) {
			String themePath = whichThemeList.get(0).get("file_path");
			j = -1;
			if(themePath!=null){
				// Uses the last two characters as a one-based number. For example, a path ending
				// in "theme03" gives "03", which is 3, and the method returns 2. Without a usable
				// selection it returns -1.
				String expandStr = themePath.substring(themePath.length()-2,themePath.length());
				j = Integer.parseInt(expandStr)-1;
			}					
		}else{
			j = -1;
		}
		
		return j;
	}
	
	public static int formatXMLFile(String this_filename) {
		int result = 0;
		try {
			
			SAXReader saxReader = new SAXReader();
			// The whole document is read into memory before FileWriter reopens the same file,
			// because opening it for writing truncates it.
			Document document = saxReader.read(new File(this_filename));

			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("utf-8");
			XMLWriter xmlWriter = new XMLWriter(new FileWriter(new File(this_filename)), format);
			xmlWriter.write(document);
			xmlWriter.close();
			// The method returns 1 on success and 0 after any exception.
			result = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}   
		return result;
	}


	/**
	 * Finds the first element named tagName, then inside it the "info" whose first attribute equals
	 * infoId. Each child of its "infos" becomes a one-entry map, kept in document order.
	 */
	public static ArrayList<HashMap<String, String>> queryById(String tagName,
			String infoId, String filePath, String fileName) {
		File file = null;
		FileInputStream infile = null;
		boolean haveFindTarget = false;
		ArrayList<HashMap<String, String>> tagList = null;
		try {
			file = new File(filePath+ File.separator + fileName);		
			
			// A missing file yields null, not an empty list.
			if(!file.exists()){
				return tagList;
			}
				
			infile = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);// 不处理namespace
			parser.setInput(infile, null);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					// The inner loop starts on the matching tag's own event and then runs to the
					// end of the document, so it looks at every later "info", not only those
					// nested in this element.
					if ((parser.getName()).equals(tagName)) {
						int eventType_1 = parser.getEventType();
						while (eventType_1 != XmlPullParser.END_DOCUMENT) {
							switch (eventType_1) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								if ((parser.getName()).equals("info")) {
									// A new list is made for each "info" reached. A non-matching
									// info therefore leaves an empty list behind, which is
									// returned if no later info matches.
									tagList = new ArrayList<HashMap<String, String>>();
									// Only the first attribute is compared, by index, whatever its
									// name.
									if (infoId.equals(parser.getAttributeValue(0))) {
										parser.nextTag();
										// If the element after the matching info is not "infos",
										// require throws. The exception is caught below, and the
										// list, possibly empty, is still returned.
										parser.require(XmlPullParser.START_TAG, null, "infos");
										while (parser.nextTag() == XmlPullParser.START_TAG) {
											String title = parser.getName();
											parser.require(XmlPullParser.START_TAG, ns, title);
											String text = readText(parser);
											parser.require(XmlPullParser.END_TAG, ns, title);
											HashMap<String, String> childNode = new HashMap<String, String>();
											childNode.put(title, text);
											tagList.add(childNode);
										}
										parser.require(XmlPullParser.END_TAG, null, "infos");
										haveFindTarget = true;
										// This break leaves only the switch; haveFindTarget makes
										// both loops stop.
										break;
									}
								}
								break;
							case XmlPullParser.END_TAG:
								break;
							}
							if (haveFindTarget) {
								break;
							}
							eventType_1 = parser.next();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				if (haveFindTarget) {
					break;
				}
				eventType = parser.next();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (infile != null) {
			try {
				infile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return tagList;
	}

	/**
	 * With a null namespace, require does not check the namespace, so the element name alone must
	 * match.
	 */
	public static final String ns = null;

	/**
	 * For <file_name>t.xml</file_name>, this returns "t.xml" and leaves the parser on the end tag
	 * via nextTag. An empty element such as <file_name/> returns "", and next() has already moved
	 * the parser onto its end tag.
	 */
	public static String readText(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		String result = "";		
		if (parser.next() == XmlPullParser.TEXT) {			
			result = parser.getText();						
			parser.nextTag();		
		}
		return result;
	}
}
