package com.solrodex.smap.scenario.core.view;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.solrodex.smap.debug.AppPreferences;
import com.solrodex.smap.debug.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Loads images from the app assets through the resources held by AppPreferences; all loaders
 * return null if those resources are null.
 */
public class PrologueImageLoader {
	private static PrologueImageLoader instance = null;
	private ScaleListener	listener = null;
	
	private PrologueImageLoader () {
		
	}
	
	public static PrologueImageLoader getInstance() {
		if (instance == null)
			instance = new PrologueImageLoader();
		
		return instance;
	}
	
	/**
	 * Carga un asset desde assets ajustado a la pantalla
	 * @param fileName Nombre del archivo a cargar
	 * @return Archivo cargado en un objeto de tipo Bitmap, dimensiones de acuerdo a la pantalla
	 */
	public Bitmap loadBitmap(String fileName) {
		return loadAssetBitmapFitted(fileName);
	}
	/**
	 * Carga un asset desde assets y aplica una escala
	 * @param fileName Nombre del archivo a carga
	 * @param scaleFactor Factor de escala a aplicar
	 * @return Archivo original pero escala según el parámetro <em>scaleFactor</em>
	 */
	public Bitmap loadBitmapScaled (String fileName, float scaleFactor) {
		return loadAssetBitmapScaled(fileName, scaleFactor);
	}
	
	public Bitmap loadFittedBitmap(String assetName, float width, float height) {
		AssetManager mgr = null;
		
		Bitmap bitmap = null;
		InputStream buf = null;
		BitmapFactory.Options options = null;
		
		Resources resources = AppPreferences.getInstance().getResources();
		
		if (resources != null) {
			mgr = resources.getAssets();
	
			try {
				options = new BitmapFactory.Options();
	
				options.inPurgeable = true;
	
				buf = mgr.open(assetName);
	
				bitmap = BitmapFactory.decodeStream(buf, null, options);
				
				// Realiza el resize de la imagen
				Bitmap bmResult = bitmap;
				Matrix m = new Matrix();
				
				// Uses the smaller ratio so the whole image fits inside width x height while
				// keeping its aspect ratio. E.g. 200x100 into 100x100 gives 0.5.
				float ratioWidth = width/bitmap.getWidth();
				float ratioHeight = height/bitmap.getHeight();
				if (ratioWidth > ratioHeight) {
					m.postScale(ratioHeight, ratioHeight);
				} else {
					m.postScale(ratioWidth, ratioWidth);
				}
		
				bmResult =  Bitmap.createBitmap(bitmap, 0,
		                0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bmResult == bitmap) {
					// At a scale of exactly 1 the source itself comes back, so it is not recycled.
					bitmap = null;
				}
				
				return bmResult;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
				
			} finally {
				// The source bitmap is recycled on every path, including after a successful
				// return, unless it is the result itself.
				if (bitmap != null)bitmap.recycle();
				System.gc();
				if(buf != null){
					try {
						buf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			return null;
		}
		
	}
	
	public ScaleListener getListener() {		
		return listener;
	}

	public ArrayList<Object> loadCenteredImage(String fileName, boolean flip, boolean crop) {
		return PrologueCache.getInstance().buildCenteredImage(fileName, flip, crop);
	}
	
	public void setListener(ScaleListener listener) {
		this.listener = listener;
	}


	public Bitmap loadAssetBitmap(String assetName) {
		AssetManager mgr = null;
		
		Bitmap bitmap = null;
		InputStream buf = null;
		BitmapFactory.Options options = null;
		
		Resources resources = AppPreferences.getInstance().getResources();
		
		if (resources != null) {
			mgr = resources.getAssets();
	
			try {
				options = new BitmapFactory.Options();
	
				options.inPurgeable = true;
	
				buf = mgr.open(assetName);
	
				bitmap = BitmapFactory.decodeStream(buf, null, options);
				
				float scaleFactor = 1.0f;
				
				if (getListener() != null) {
					// Divides by the listener's scale, so a scale of 2 halves the image. Without a
					// listener the image is rescaled at 1.0.
					scaleFactor = 1.0f/getListener().getScale();
				}
	            bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*scaleFactor), (int)(bitmap.getHeight()*scaleFactor), true);;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				
				if (buf != null) {
					try {
						buf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Carga un asset desde assets y aplica una escala
	 * @param assetName Nombre del archivo a carga
	 * @param scaleFactor Factor de escala a aplicar
	 * @return Archivo original pero escala según el parámetro <em>scaleFactor</em>
	 */
	public Bitmap loadAssetBitmapScaled (String assetName,float scaleFactor) {
		AssetManager mgr = null;
		
		Bitmap bitmap = null;
		InputStream buf = null;
		BitmapFactory.Options options = null;
		
		Resources resources = AppPreferences.getInstance().getResources();
		
		if (resources != null) {
			mgr = resources.getAssets();
	
			try {
				options = new BitmapFactory.Options();
	
				options.inPurgeable = true;
	
				buf = mgr.open(assetName);
	
				bitmap = BitmapFactory.decodeStream(buf, null, options);
				
	            // If the asset cannot be opened the IOException is only logged and null is
	            // returned.
	            bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*scaleFactor), (int)(bitmap.getHeight()*scaleFactor), true);;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				
				if (buf != null) {
					try {
						buf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Carga un asset desde assets ajustado a la pantalla
	 * @param assetName Nombre del archivo a cargar
	 * @return Archivo asset cargado en un objeto tipo Bitmap, dimensiones de acuerdo a la pantalla
	 */
	public Bitmap loadAssetBitmapFitted (String assetName) {
		AssetManager mgr = null;
		
		Bitmap bitmap = null;
		InputStream buf = null;
		BitmapFactory.Options options = null;
		AppPreferences appPref = AppPreferences.getInstance();
		Resources resources = appPref.getResources();
		if (resources != null) {
			mgr = resources.getAssets();
	
			try {
				options = new BitmapFactory.Options();
	
				options.inPurgeable = true;
	
				buf = mgr.open(assetName);
	
				bitmap = BitmapFactory.decodeStream(buf, null, options);
				
				// Realiza el resize de la imagen
				Bitmap bmResult = null;
				Matrix m = new Matrix();
				
				float ratioWidth = ((float)appPref.getDisplayWidth())/bitmap.getWidth();
				float ratioHeight = ((float)appPref.getDisplayHeight())/bitmap.getHeight();
				if (ratioWidth > ratioHeight) {
					m.postScale(ratioHeight, ratioHeight);
				} else {
					m.postScale(ratioWidth, ratioWidth);
				}
		
				bmResult =  Bitmap.createBitmap(bitmap, 0,
		                0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bmResult == bitmap) {
					// At a scale of exactly 1 the source itself comes back, so it is not recycled.
					bitmap = null;
				}
				
				return bmResult;
			} catch (IOException e) {
				e.printStackTrace();
				
			} finally {
				if (bitmap != null)bitmap.recycle();
				System.gc();
				if(buf != null){
					try {
						buf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return null;
	}
}
