package com.solrodex.smap.scenario.core.view;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.config.PrefKeys;
import com.solrodex.smap.entity.MailItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

/**
 * A single shared cache over one read-only database; each open* call replaces the instance, and
 * release() clears it.
 */
public class PrologueCache {

	private static PrologueCache instance = null;
	
	private SQLiteDatabase db;
	
	private PrologueDatabaseHelper helper;
	
	private final String startIndexKey = "startindex";
	
	private Context context = null;
    
	private PrologueCache ()
	{
		// Cerrado a la instantiacion, es un singleton.
	}
	
	/**
	 * Any cache opened earlier is dropped without being closed, so call release() first to close
	 * its database.
	 */
	public static void openDefault(Context context) {
		instance = new PrologueCache();
		instance.openFromPreferences(context);
	}
	
	public static void openNamed(Context context, String dbPath) {
		instance = new PrologueCache();
		instance.initDatabase(context, dbPath);
	}
	
	/**
	 * Retorna la instancia unica de tipo PrologueCache (singleton)
	 * @return
	 */
	
	public static PrologueCache getInstance(){
		return instance;
	}
	
	public static void openSecondary(Context context) {
		instance = new PrologueCache();
		instance.openAlternateDatabase(context);
	}
	
	/**
	 * Método para parsear un tag MAIL y extraer todos sus atributos
	 * (MAILID,SRC,NAME,TITLE,TEXT)
	 * @param str
	 * @return Una lista con los atributos encontrados a pares clave/valor dentro de un HashMap
	 */
	public static HashMap<String, String> parseTagAttributes(final String str) {
	    
		HashMap<String, String> datos = new HashMap<String,String>();
		
		// Patrones de expresiones regulares...
	    final Pattern patTagName = Pattern.compile("<[ ]*([^\"'<> ]*)");
	    // Each attribute needs a leading space and double quotes; the lazy group stops at the
	    // first closing quote, so values cannot contain '"'.
	    final Pattern patMailId= Pattern.compile(" MAILID=\"(.*?)\"");
	    final Pattern patSrc = Pattern.compile(" SRC=\"(.*?)\"");
	    final Pattern patName = Pattern.compile(" NAME=\"(.*?)\"");
	    final Pattern patTitle = Pattern.compile(" TITLE=\"(.*?)\"");
	    final Pattern patText = Pattern.compile(" TEXT=\"(.*?)\"");		
	 
	    String tagName = new String("");
	    // Controlamos el tipo de tag. En nuestro caso lo unico
	    // que nos interesa es el tag MAIL
	    Matcher tagMatcher = patTagName.matcher(str);
	    if (tagMatcher.find()) tagName = tagMatcher.group(1);
	    // Tags other than MAIL give an empty map, and so does input with no '<'; absent attributes
	    // are simply left out of the map.
	    if (!"MAIL".equalsIgnoreCase(tagName))return datos;
	 
	    Matcher m = null;
	 
	    m = patMailId.matcher(str);
	    if (m.find() == true) {
	    	datos.put("MAILID", m.group(1).toString());
	    }
	    
	    m = patSrc.matcher(str);
	    if (m.find() == true) {
	    	datos.put("SRC", m.group(1).toString());
	    }
	    
	    m = patName.matcher(str);
	    if (m.find() == true) {
	    	datos.put("NAME", m.group(1).toString());
	    }
	    
	    m = patTitle.matcher(str);
	    if (m.find() == true) {
	    	datos.put("TITLE", m.group(1).toString());
	    }
	    
	    m = patText.matcher(str);
	    if (m.find() == true) {
	    	datos.put("TEXT", m.group(1).toString());
	    }
	    
	    return datos;
	}
	
	/**
	 * Obtiene una imagen de un archivo PCK del cache de prologo y luego carga la imagen en un objeto Bitmap escalado según lastScaleFactor
	 * @param fileName
	 * @param lastScaleFactor
	 * @return Imagen en un objeto Bitmap escalada, o null si no se encuentra
	 */
	public Bitmap getScaledBitmap (String fileName, float lastScaleFactor) {
		
		Cursor cursorAux = null;
		Bitmap bitmap = null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();

		// Purgeable decoding lets the system drop pixel memory under pressure.
		options.inPurgeable = true;
		
		String fileDataSQL = String.format("SELECT %s FROM %s WHERE %s = ?", "data", "file", "name");
	   
	    cursorAux = db.rawQuery(fileDataSQL, new String[] {fileName});
	   
	    if (cursorAux.moveToFirst()) {
	    	byte[] blob = cursorAux.getBlob(0);
	    	bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
	    	
			// With a factor of 0.5 a 200x100 image becomes 100x50; the size is truncated to int,
			// so very small factors can give zero and fail.
			if (lastScaleFactor != 1.0f) {
				if (bitmap!=null) {
					bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*lastScaleFactor), (int)(bitmap.getHeight()*lastScaleFactor), true);
				}
			}
			
	    	System.gc();
	    }
	    cursorAux.close();
	    
	    return bitmap;
	}
	
	/**
	 * Obtiene un objeto de tipo mail desde la cache de prólogo dada una instancia parcialmente definida
	 * @param mi MailItem parcialmente definido
	 * @return Un MailItem completo y definido
	 */
	public MailItem fillMailInfo(MailItem mi) {
		// Lee el archivo con script con los datos del mail y seleciona cual mail es el segun su id.
		String fileDataSQL = String.format("select %s from %s where %s = ?", "data", "file", "name");
	    String[] args = { mi.getAdvName()};
	    
	    Cursor cursorAux = db.rawQuery(fileDataSQL, args);
	   
	    if (cursorAux.moveToFirst()) { // ¿Existen mails?

	    	String mailFileContent = EncodingUtils.getString(cursorAux.getBlob(0), "UTF-8");
	    	// The blob is read as UTF-8 with one tag per line, and any line containing "MAIL" is
	    	// parsed.
	    	String[] tagsMails = mailFileContent.split("\n");
	    	
	    	for (int i=0; i<tagsMails.length;i++) {
	    		String tag = tagsMails[i];
	    		
	    		if (tag.indexOf("MAIL") != -1) {
	    			HashMap<String,String> mailData = PrologueCache.parseTagAttributes(tag);
	    			
	    			// Controlamos que encuentre el ID.
	    			
	    			if (mailData.get("MAILID").equals(mi.getMailId())) {
	    				mi.setSenderName(mailData.get("NAME"));
	    				mi.setText(mailData.get("TEXT").replaceAll("<BR>", "\n"));
	    				mi.setImagePath(mailData.get("SRC"));
	    				break;
	    			}
	    		}
	    		
	    	}
	    }
	    
	    cursorAux.close();
	    
	    return mi;
	}
	/**
	 * Busca y retorna el contenido de un script guarado dentro de la tabla "file" de PrologueCache
	 * @param filename Nombre del archivo a buscar
	 * @return El contenido del script en un objeto de tipo String nulo en caso de no encontrarlo
	 */
	public String getFileText (String filename) {
		
		String fileDataSQL = String.format("select %s from %s where %s = ?", "data", "file", "name");
	    String[] args = { filename };
	    
	    Cursor cursorAux = db.rawQuery(fileDataSQL, args);
	    
	    String resultString = null;
	   
	    // Returns null if no row has that name.
	    if (cursorAux.moveToFirst()) // ¿Existe el script?
	        resultString =  cursorAux.getString(0);
	    
	    cursorAux.close();
	    
	    return resultString;
	}
	/**
	 * Dada una imagen de muestra obtiene los valores para crear una imagen con los valores del formato.
	 * @param sampleName
	 * @param flipImage
	 * @param crop
	 */
	public ArrayList<Object> buildCenteredImage(String sampleName, boolean flipImage, boolean crop)
	{
		ArrayList<Object> returnArray = new ArrayList<Object>();
	    AppPreferences appPref = AppPreferences.getInstance();
	    
	    Cursor cursorAux = null;
    	BitmapFactory.Options options = new BitmapFactory.Options();

    	options.inPurgeable = true;
    	
    	String fileDataSQL = String.format("SELECT %s FROM %s WHERE %s = ?", "data", "file", "name");
   
    	cursorAux = db.rawQuery(fileDataSQL, new String[] {sampleName});
   
    	// If there is no row, an empty list is returned. Callers must check the size before
    	// reading index 0.
    	if (cursorAux.moveToFirst()) {
    	    byte[] blob = cursorAux.getBlob(0);
    	    Bitmap bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
    	    // The scale covers the target box: it fits the width, and switches to the height if
    	    // the scaled height would fall short. E.g. for a 100x200 image in a 400x1000 box, 4.0
    	    // gives height 800 < 1000, so 5.0 is used.
    	    float neededX = ((float)appPref.getDisplayWidth()) / bitmap.getWidth();
    	    if ((bitmap.getHeight() * neededX) < appPref.getDisplayHeight()) {
    	    	neededX = ((float)appPref.getDisplayHeight()) / bitmap.getHeight();
    	    }
    	    
    	    Matrix scaled2 = new Matrix();
    	    scaled2.postScale(neededX, neededX);
    	    // preScale applies the mirror before the uniform scale.
    	    if (flipImage) scaled2.preScale(-1, 1);
    	    
    	    // diffX and diffY are how far the scaled image exceeds the box, always >= 0 on the
    	    // axes not used to fit.
    	    float diffX = (bitmap.getWidth() * neededX) - appPref.getDisplayWidth();
    	    float diffY = (bitmap.getHeight() * neededX) - appPref.getDisplayHeight();
    	    
    	    if (crop) {
    	    	//Recorta la imagen
    	    	returnArray.add(ImageLoader.cropBitmap(bitmap, scaled2, (int)(diffX/neededX)/2, (int)(diffY/neededX)/2));
    	    } else {
    	    	// Otherwise the list holds [bitmap, xOffset, yOffset], with each offset half the
    	    	// overflow in scaled pixels.
    	    	returnArray.add(ImageLoader.cropBitmap(bitmap, scaled2, 0, 0));
    	    	returnArray.add(Integer.valueOf(((int)diffX)/2));
    	    	returnArray.add(Integer.valueOf(((int)diffY)/2));
    	    }
    	    
    	    if (bitmap != null) bitmap.recycle();
    	    
    	    System.gc();
    	}
        cursorAux.close();
	    
	    return returnArray;
	}

	public void release() {
		// The static instance is cleared first, so getInstance() returns null even if closing
		// fails.
		instance = null;
		if(db != null){
			db.close();
			db = null;
		}
	}

	@SuppressWarnings("resource")
	public String getFileString(String fileName)
	{
      String fileDataSQL = String.format("select %s from %s where %s = ?", "data", "file", "name");
      String[] args = { fileName};
      Cursor cursorAux = db.rawQuery(fileDataSQL, args);
      String resultString = null;
      if (cursorAux.moveToFirst()) // is there such a scenario?
        resultString =  cursorAux.getString(0);
      cursorAux.close();
      return resultString;
	}

	@SuppressWarnings("resource")
	public void initDatabase(Context context, String dbPath) {
	  try {
		  this.context = context;
		  this.helper = new PrologueDatabaseHelper(context, dbPath);
		  // The helper's name argument is also used as the full path of the file to open.
		  db = helper.openDatabase(dbPath);
		  if(db == null)
		  {
			  throw new SQLException();
		  }
	  }
	  catch (SQLException sqlEx) {
		  throw sqlEx;
	  }
	}

	@SuppressWarnings("resource")
	public String getStartIndex()
	{
	  
      // Reads the "name" column of the meta row whose key is "startindex"; returns null if there
      // is no such row.
      String startIndexSQL = String.format("select %s from %s where %s = ?", "name", "meta", "key");
      String[] args = { this.startIndexKey };
      Cursor cursor = db.rawQuery(startIndexSQL, args);
      String resultString = null;
      if (cursor.moveToFirst())
        resultString =  cursor.getString(0);//Servira para saber cual es el prologo inicial
      cursor.close();
      return resultString;
	  
	}
	
	public void openFromPreferences(Context context) {
		try {	
			this.context = context;
			AppPreferences prefPrologue = AppPreferences.getInstance();
			String prologueKey = prefPrologue.getDefaultString(PrefKeys.KEY_DB_FILE_PATH);
			
			this.helper = new PrologueDatabaseHelper(context, prologueKey);
			db = this.helper.openDatabase(prologueKey);
			if(db == null)
			{
				throw new SQLException();
			}
		}
		catch (SQLException sqlEx) {
			throw sqlEx;
		}	
	}
	
	public List<String> listAdventureNames() {
		List<String> returnList = new ArrayList<String>();
	    
		String sql = String.format(
		     "select %s from %s where %s like ? order by name asc", "name", "file", "name");
		// Matches names ending in ".adv", sorted by name.
		String[] args = { "%.adv" };
	
		Cursor cursor = db.rawQuery(sql, args);
	
		while (cursor.moveToNext()) {
			returnList.add(cursor.getString(0));
		}
	
		cursor.close();
		
		return returnList;
	}

	public void openAlternateDatabase(Context context) {
		try {	
			this.context = context;
			AppPreferences prefPrologue = AppPreferences.getInstance();
			String prologueKey = prefPrologue.getDefaultString(PrefKeys.KEY_DB_NAME);
			
			this.helper = new PrologueDatabaseHelper(context, prologueKey);
			db = this.helper.openPrologueDatabase(prologueKey);
			if(db == null)
			{
				throw new SQLException();
			}
		}
		catch (SQLException sqlEx) {
			throw sqlEx;
		}	
	}
	
	public boolean cacheImageBlob(String imageName)
	{
	    String fileDataSQL = String.format("select %s from %s where %s = ?", "data", "file", "name");
	    String[] args = { imageName};
        byte[] blob = null;
        Cursor cursor = null;
        
        // Query errors are swallowed and treated the same as a missing row, so the method returns
        // false.
        try {
            cursor = db.rawQuery(fileDataSQL, args);
            
            if (cursor.moveToFirst())
                blob = cursor.getBlob(0);
            
        } catch (Exception e) {
		} finally {
		    if (cursor != null)cursor.close();
		}
        
		if (blob != null)
			return ImageLoader.saveToCache(blob, imageName, this.context.getCacheDir().getAbsolutePath() + "/sound/", this.context);
		return false;
    }
}
