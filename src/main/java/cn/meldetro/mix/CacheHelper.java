/*
 * Provides app-wide storage, image, network and upload helpers, plus reflection-based conversion
 * between Java objects and JSON nodes. The constructor restores a config object from a private
 * file and builds the helper objects that receive this instance. saveObject and loadOrCreate use
 * the same path: a private directory named after the helper's class, with a file named after the
 * stored object's class. serialize, deserialize, coerce and convertValue recurse through arrays
 * and object fields. Pictures written by saveBitmap under a random UUID are found again by upload
 * through getPicFile, which tries external storage before the private PIC_PATH directory.
 */
package cn.meldetro.mix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.meldetro.uploadSdk.MkxBackUpload;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 缓存/数据提供者
 */
public class CacheHelper {
	
	/**
	 * Gets upload progress from upload: last argument 0 just before the hand-off, 1 when
	 * c.config.f skips the upload, and 2 with an error code when a check fails; it may stay null,
	 * and every call site checks for that.
	 */
	public MkxBackUpload callback = null;//上传结果回调
	
	/**
	 * Supplies private directories and connectivity checks; it must be set before loadOrCreate
	 * runs, because getDirFile resolves paths through it.
	 */
	public Application application = null;
	
	/**
	 * Restored from the file saveObject writes for its class, or a fresh default instance; it is
	 * null if both fail.
	 */
	public AppConfig config = null;//应用配置
	public Downloader downloader = null;
	public Loader loader = null;
	public Uploader uploader = null;//文件上传者
	
	public FileCache fileCache = null;
	
	public Uploader2 uploader2 = null;
	
	public CacheHelper(Application application) {
		// The order matters: application is assigned first because loadOrCreate needs it, and
		// config is loaded before the helpers that take this are built.
		this.application = application;
		config = (AppConfig)loadOrCreate(AppConfig.class);
		downloader = new Downloader(this);
		loader = new Loader();
		uploader = new Uploader(this);
		
		fileCache = new FileCache();
		uploader2 = new Uploader2(this);
	}

	/**
	 * Stores o in the same file loadOrCreate reads for that class, so each class has one file and
	 * a later save replaces the earlier one; if serialize gives null, the stale file is deleted. o
	 * must be non-null.
	 */
	public final void saveObject(Object o)
	{
		File dirFile = getDirFile(application, getClass().getSimpleName(), o.getClass().getSimpleName());
		Object dict = serialize(o, null, null);
		if(dict != null)
			writeBytes(dirFile, dict.toString().getBytes());
		else if(dirFile != null)
			dirFile.delete();
	}
	
	/**
	 * 从文件读取对象，如果没有，则新建实例
	 */
	private Object loadOrCreate(Class clazz)
	{
		Object result = null;
		File dirFile = getDirFile(application, getClass().getSimpleName(), clazz.getSimpleName());
		result = readObject(dirFile, clazz);
		// A missing, empty or unparseable file gives null here, so a default instance is made
		// through the no-arg constructor; if that also fails, null is returned.
		if(result == null) {
			try {
				result = clazz.newInstance();
			} catch (IllegalAccessException e) {
				result = null;
			} catch (InstantiationException e) {
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * 创建水平平移动画
	 * @param fromXValue 动画开始X
	 * @param toXValue 动画结束X
	 * @param durationMillis 动画时间
	 */
	public static Animation createSlideAnimation(float fromXValue, float toXValue, int durationMillis)
	{
		// RELATIVE_TO_SELF makes the X values fractions of the view's own width, so 0 to -1 slides
		// it one full width left; both Y values are 0, so the movement is only horizontal.
		Animation a = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, fromXValue, TranslateAnimation.RELATIVE_TO_SELF, toXValue,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		a.setDuration(durationMillis);
		return a;
	}

	public static Drawable createScaledDrawable(Activity act, ArrayList arrayList, String sampleBgImgFile)
	{
		Drawable dd = null;
		Resources res = act.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		// Rounds 160 times the display scale to a dots-per-inch value, e.g. scale 1.5 gives 240.5,
		// which truncates to 240; this is passed to loadAssetBitmap as the source density.
		int density = (int)(160.0F * dm.density + 0.5F);
		AssetManager am = act.getAssets();
		Bitmap btInBtn = loadAssetBitmap(am, sampleBgImgFile, density);
		// The bitmap is appended even when it is null, so the list gets one entry per call.
		arrayList.add(btInBtn);
		if(btInBtn != null)
			dd = new BitmapDrawable(res, btInBtn);
		return dd;
	}

	public static Drawable createStateDrawable(Activity act, ArrayList arrayList, String btUpBgImgFile, String btBottomBgImgFile, int density)
	{
		Drawable dd = null;
		// StateListDrawable uses the first state set that matches, so the pressed-and-enabled set
		// must be added before the enabled-only set, or the pressed image would never show.
		int statesBtUp[] = {
				android.R.attr.state_pressed,
				android.R.attr.state_enabled
		};
		int statesBtBottom[] = {
				android.R.attr.state_enabled
		};
		AssetManager am = act.getAssets();
		// 图片固定按240的密度加载
		Bitmap btUpBg = loadAssetBitmap(am, btUpBgImgFile, 240);
		Bitmap btBottomBg = loadAssetBitmap(am, btBottomBgImgFile, 240);
		// Both decode results are appended, nulls included; the drawable is built only when both
		// decode, otherwise null is returned.
		arrayList.add(btUpBg);
		arrayList.add(btBottomBg);
		if(btUpBg != null && btBottomBg != null)
		{
			Resources res = act.getResources();
			dd = new StateListDrawable();
			((StateListDrawable)dd).addState(statesBtUp, new BitmapDrawable(res, btBottomBg));
			((StateListDrawable)dd).addState(statesBtBottom, new BitmapDrawable(res, btUpBg));
		}
		return dd;
	}

	/**
	 * Returns null for a missing or empty file or a parse error; otherwise the bytes are decoded
	 * as text in the platform default charset, parsed with JsonParser, and the resulting node is
	 * passed to deserialize for clazz.
	 */
	public static Object readObject(File file, Class clazz)
	{
		byte bytes[] = readFile(file);
		String s = null;
		JsonParser  jp = null;		
		JsonValue js = null;
		Object result = null;
		if(bytes != null && bytes.length > 0) {
			s = new String(bytes);
			try {
				jp = new JsonParser();
				jp.a(s);
				List list = new ArrayList();
				while(list.size() != 1)
					js = jp.a(list);
				if(js != null)
					result = deserialize(clazz, js, null, null);
			} catch (JsonSyntaxException e) {
				result = null;
			} catch (JsonParseException e) {
				result = null;
			}
		}
		return result;
	}

	/**
	 * Reads the stream to its end in 8192-byte chunks and returns the bytes as one array; the
	 * stream is always closed, and null comes back for a null stream or on an IOException.
	 */
	public static byte[] readStream(InputStream inputStream)
	{
		ArrayList arrayList = null;
		byte[] bs = null;
		if(inputStream != null)
		{
			arrayList = new ArrayList();
			try {
				while(true) {
					if(bs == null) {
						bs = new byte[8192];
					}
					int i = inputStream.read(bs);
					if(i < 0) {
						break;
					}
					// A full chunk is kept as it is and a new buffer is allocated; a short read is
					// copied out so the same buffer can be reused. For example, 20000 bytes
					// arriving as 8192, 8192 and 3616 leave three chunks; a zero-length read adds
					// nothing.
					if(i == bs.length) {
						arrayList.add(bs);
						bs = null;
					}else if(i > 0) {
						byte[] bs2 = new byte[i];
						System.arraycopy(bs, 0, bs2, 0, i);
						arrayList.add(bs2);
					}
				}	
			} catch (IOException e) {
				arrayList = null;
				
			}finally{
				closeInputStream(inputStream);
			}
		}
		if(arrayList != null){
			// Two passes: the first sums the chunk lengths to size the result exactly, and the
			// second copies each chunk at the running offset n.
			int j = 0;
			byte[] tem;
			for(int m = 0;m<arrayList.size();m++){
				tem = (byte[]) arrayList.get(m);
				j += tem.length;
			}
			bs= new byte[j];
			int n = 0;
			for(int l = 0;l<arrayList.size();l++){
				tem = (byte[]) arrayList.get(l);
				System.arraycopy(tem, 0, bs, n, tem.length);
				n += tem.length;
			}
		}else{
			bs=null;
		}
		return bs;
	}

	/**
	 * Hex MD5 of the string's bytes in the platform default charset: 32 lowercase hex digits for
	 * non-null input, null for null input, and an empty string if MD5 is unavailable.
	 */
	public static String md5(String s)
	{
		String str = null;
		if(s != null)
		{
			StringBuilder builder = new StringBuilder();
		
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(s.getBytes());
				byte messageDigest[] = md.digest();
				for(int i = 0; i < messageDigest.length; i++)
				{
					int k = messageDigest[i];
					// Java bytes are signed, so negatives are shifted into 0..255 and values below
					// 16 are zero-padded: byte -1 becomes 255 and "ff", and byte 10 becomes "0a",
					// so every byte takes two digits.
					if(k < 0)
						k += 256;
					if(k < 16)
						builder.append("0");
					builder.append(Integer.toHexString(k));
				}
			} catch (NoSuchAlgorithmException e) {
				e.toString();
			}
			str = builder.toString();
		}
		return str;
	}

	/**
	 * Returns the active network's type name, or an empty string when the service is missing,
	 * there is no active network, or a call throws.
	 */
	public static String getNetworkTypeName(Context context)
	{
		String type = "";
		ConnectivityManager cm;
		try {
			cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm == null) {
				return "";
			}
		} catch (Exception e) {
			return type;
		}
		try {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if(ni != null) {
				type = ni.getTypeName();
			}
			else {
				type = "";
			}	
		} catch (Exception e) {
		}
		return type;
	}

	/**
	 * With findFile true, it falls back to the private PIC_PATH directory whenever the external
	 * file does not exist, which is how upload finds pictures. With false, it falls back only when
	 * no external path can be built (an empty folder name or unmounted storage), which decides
	 * where saveBitmap writes.
	 */
	public static File getPicFile(CacheHelper c, String uuid, boolean findFile)
	{
		File picFile = null;
		if(findFile) {
			String workFloder = c.config.e;
			if(!TextUtils.isEmpty(workFloder))
				picFile = getExternalFile(workFloder, uuid);
			if(picFile == null || !picFile.exists()) {
				picFile = getDirFile(c.application, "PIC_PATH", uuid);
			}
		}else{
			String workFloder = c.config.e;
			if(!TextUtils.isEmpty(workFloder))
				picFile = getExternalFile(workFloder, uuid);
			if(picFile == null) {
				picFile = getDirFile(c.application, "PIC_PATH", uuid);
			}
		}
		return picFile;
	}

	/**
	 * Creates missing parent directories and replaces the file's contents; it does nothing for
	 * null arguments and swallows write errors, so a caller cannot tell that a write failed.
	 */
	public static void writeBytes(File file, byte[] bytes)
	{
		if(bytes != null && file != null){
			file.getParentFile().mkdirs();
			OutputStream output = null;
			try {
				output = new FileOutputStream(file);
				output.write(bytes);
			} catch (FileNotFoundException e) {
				
			} catch (IOException e) {
				
			}finally{
				closeOutputStream(output);
			}
			
		}
	}

	public static int scale(int defaultInt, float factor)
	{
		int result = 0;
		// Adding 0.5 before truncation rounds positive products: scale(3, 1.5f) gives 4.5 + 0.5,
		// which is 5. A negative product truncates toward zero: scale(-3, 1.5f) gives -4.
		result = (int)(defaultInt * factor + 0.5F);
		return result;
	}

	public static void closeInputStream(InputStream stream)
	{
		// Ignores a null stream and close errors, so the call can sit in a finally block without
		// replacing the outcome already reached.
		if(stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				
			}
		}
	}

	public static void closeOutputStream(OutputStream stream)
	{
		if(stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				
			}
		}
	}

	/**
	 * Returns the node unchanged when its tag already equals type. A string node (tag 1) is
	 * re-parsed from its text and kept only if the result has the wanted tag, so a map or list
	 * sent as quoted text still converts. Any other mismatch, a parse error or null input gives
	 * null.
	 */
	public static JsonValue coerce(JsonValue jsonValue, int type)
	{
		JsonValue result = null;
		if(jsonValue != null) {
			int type2 = jsonValue.a;
			if(type == type2) {
				result = jsonValue;
			}else if(1 == type2) {
				JsonParser parser;
				try {
					parser = new JsonParser();
					parser.a(jsonValue.a());
					List list = new ArrayList();
					while(list.size() != 1)
						result = parser.a(list);
				} catch (JsonSyntaxException e) {
					result = null;
				} catch (JsonParseException e) {
					result = null;
				}
				if(result != null && result.a != type)
					result = null;
			}
		}
		return result;
	}

	public static void forEachField(Class class1, FieldVisitor fieldvisitor)
	{
		// Visits the fields that class1 declares, including private and static ones, then those of
		// each superclass in turn, stopping before Object; a null class or visitor does nothing.
		for(; fieldvisitor != null && class1 != null && !Object.class.equals(class1); class1 = class1.getSuperclass()) {
			Field fields[] = class1.getDeclaredFields();
				for(int i = 0; i < fields.length; i++)
					fieldvisitor.visit(fields[i]);
		}
	}

	/**
	 * Builds a value of class1 from a node, taking the path from the int TypeInfo.b returns for
	 * class1: -2 builds an array, -1 an object filled field by field, and any other value goes to
	 * convertValue. atypeinfo may carry field info computed earlier; valuesupplier, if given,
	 * fills keys missing from the node.
	 */
	public static Object deserialize(Class class1, JsonValue jsonValue, TypeInfo atypeinfo[], ValueSupplier valuesupplier)
	{
		int i = TypeInfo.b(class1);
		boolean flag = true;
		int intvalue = 0;
		if(jsonValue != null){
			intvalue = jsonValue.a;
		}
		// A null or NULL (tag 4) node skips this check, and later yields a default. Otherwise the
		// code's category must match the node's tag; a string (tag 1) is accepted for every
		// category except 6 and 15, because its text is parsed later, and case 8 accepts any tag.
		if(jsonValue != null && intvalue != 4) {
			switch(i) {
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
            case 9: // '\t'
            case 10: // '\n'
            case 11: // '\013'
            case 12: // '\f'
            case 13: // '\r'
            case 14: // '\016'
                if(intvalue != 2 && intvalue != 1)
                    flag = false;
                break;

            case 8: // '\b'
                break;

            case 6: // '\006'
            case 15: // '\017'
                // Only a text of exactly one character fits codes 6 and 15, whatever the node's
                // tag.
                if(jsonValue.a().length() != 1)
                    flag = false;
                break;

            case 7: // '\007'
            case 16: // '\020'
                if(intvalue != 3 && intvalue != 1)
                    flag = false;
                break;

            case -2: 
                if(intvalue != 6 && intvalue != 1)
                    flag = false;
                break;

            case -1: 
                if(intvalue != 5 && intvalue != 1)
                    flag = false;
                break;
            }
		}
		// A mismatch prints the stack trace of an exception that is never thrown, and the method
		// returns null; the labels are the names the tag numbers carry in the message.
		if(!flag) {
			String typeName = TypeInfo.a(i);
			String tName = "";
			switch(jsonValue.a){
				case 1:
					tName = " STRING";
					break;
				case 2:
					tName = " NUM";
					break;
				case 3:
					tName = " BOOL";
					break;
				case 4:
					tName = " NULL";
					break;
				case 5:
					tName = " MAP";
					break;
				case 6:
					tName = " LIST";
					break;
				case 7:
					tName = " END_MAP";
					break;
				case 8:
					tName = " END_LIST";
					break;
				case 9:
					tName = " COLON";
					break;
				case 10:
					tName = " COMMA";
					break;
				default:
					tName="unknow";
					break;
			}
			Exception localjsonException = new Exception((new StringBuilder("类型不匹配(")).append(typeName).append(",").append(tName).append(")").toString());
			localjsonException.printStackTrace();
		}
		Object result = null;
		if(flag) {
			if(i == -2){
				Class componentType = class1.getComponentType();
				// Field info for an object component type is computed once here and reused for
				// every element.
				if(TypeInfo.b(componentType)  == -1) 
					atypeinfo = TypeInfo.a(componentType);
				JsonArrayNode localJsonArrayNode = (JsonArrayNode) coerce(jsonValue, 6);
				int j;
				// A node that cannot be coerced to a list gives a zero-length array of the
				// component type, not null.
				if(localJsonArrayNode == null)
					j = 0;
				else
					j = localJsonArrayNode.e.size();
				result = Array.newInstance(componentType, j);
				for(int i1=0;i1<j;i1++){
					Array.set(result, i1, deserialize(componentType, (JsonValue) localJsonArrayNode.e.get(i1), atypeinfo, valuesupplier));
				}
			}else if(i == -1){
				JsonObjectNode localJsonObjectNode = (JsonObjectNode) coerce(jsonValue, 5);
				// newInstance needs an accessible no-arg constructor; otherwise the exception is
				// printed and null is returned. A node that is not a map returns the fresh
				// instance with its fields untouched.
				if(atypeinfo == null)
					atypeinfo = TypeInfo.a(class1);
				try {
					result = class1.newInstance();
					if(localJsonObjectNode != null){
						for(int j1= 0,k=atypeinfo.length;j1<k;j1++){
							TypeInfo localTypeInfo = atypeinfo[j1];
							String key = localTypeInfo.a.getName();
							// Keys are the Java field names, so a field named count reads "count".
							// A key missing with no supplier leads to a default: a zero-like
							// value, an empty array, or a fresh object.
							JsonValue a = (JsonValue) localJsonObjectNode.e.get(key);
							if(a == null && valuesupplier != null)
								a = valuesupplier.a();
							Object result1 = deserialize(localTypeInfo.a.getType(), a, null, valuesupplier);
							localTypeInfo.a.set(result, result1);
						}
					}
				} catch (InstantiationException e) {
					e.printStackTrace();
					result = null;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					result = null;
				}
			} else {
				result = convertValue(i, jsonValue);
			}
		}
		return result;
	}

	/**
	 * Saves the bitmap as a JPEG named by a new upper-case random UUID and returns that UUID. It
	 * returns null for a null bitmap, when there is no target file, when an old file could not be
	 * removed, or on a write error.
	 */
	public static String saveBitmap(CacheHelper c, Bitmap bitmap)
	{
		File picFile = null;
		String uuid = null;
		if(bitmap != null)
			uuid = UUID.randomUUID().toString().toUpperCase();
		if(uuid != null) {
			picFile = getPicFile(c, uuid, false);
			if(picFile != null) {
				if(picFile.exists())
					picFile.delete();
				boolean flag = picFile.exists();
				if(!flag) {
					int q = 95;					
					OutputStream output = null;
					try {
						output = new FileOutputStream(picFile);
						output = new BufferedOutputStream(output);
						// Quality is 95 on Wi-Fi (getNetworkType 1) and 90 otherwise, which
						// includes having no network.
						if(getNetworkType(c.application) != 1)
							q = 90;
						bitmap.compress(Bitmap.CompressFormat.JPEG, q, output);

						// Flushing the buffer pushes the compressed bytes to the file before
						// closeOutputStream runs.
						output.flush();
					} catch (FileNotFoundException e) {
						uuid = null;
						
					} catch (IOException e) {
						uuid = null;
						
					}finally{
						closeOutputStream(output);
					}			
				}else{
					uuid = null;
				}
			}else{
				uuid = null;
			}
		}
		return uuid;
	}

	/**
	 * Returns the external storage root plus path and uuid, with its directories created, or null
	 * when storage is not mounted, which makes getPicFile fall back to the private directory.
	 */
	public static File getExternalFile(String path, String uuid)
	{
		File file = null;
		
		boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		if(sdcardExist){
			File rootFile = Environment.getExternalStorageDirectory();
			file = new File((new StringBuilder(String.valueOf(rootFile.toString()))).append("/").append(path).append("/").toString());
			file = new File(file, uuid);
			file.getParentFile().mkdirs();
		}
		return file;
	}

	public static File getDirFile(Context context, String path, String uuid)
	{
		// getDir creates the private directory for path if needed (mode 0 is private); the file
		// inside it may not exist yet.
		File file = context.getDir(path, 0);
		file = new File(file, uuid);
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * Reports only through c.callback. When c.config.f is true, it reports status 1 and uploads
	 * nothing. Otherwise the checks run in order: non-empty uuid (code 9), network available (code
	 * 5), picture present (code 9). The first failure is reported with status 2; on success,
	 * status 0 is reported before c.uploader.a gets an UploadCallback bound to this uuid.
	 */
	public static void upload(CacheHelper c, String uuid, long userId)
	{
		if(c.config.f) {
			if(c.callback != null)
				c.callback.onBack(0, "", uuid, 1);
		}else{
			String msg = "";
			boolean ok = true;
			int code = 0;
			File localFile = null;
			if(TextUtils.isEmpty(uuid))
			{
				ok = false;
				msg = "uuid为空!";
				code = 9;
			}
			if(ok && !isNetworkAvailable(c.application))
			{
				ok = false;
				msg = "无网络连接!";
				code = 5;
			}
			if(ok){
				localFile = getPicFile(c, uuid, true);
				if(localFile == null || !localFile.exists()){
					ok = false;
					code = 9;
					msg = "无法找到文件!";
				}
			}
			if(ok) {
				if(c.callback != null)
					c.callback.onBack(0, msg, uuid, 0);
				c.uploader.a(uuid, userId, localFile, new UploadCallback(c,uuid));
			}else if(c.callback != null)
				c.callback.onBack(code, msg, uuid, 2);
		}
		
	}

	public static int getNetworkType(Context context)
	{
		ConnectivityManager manager;
		try {
			manager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(manager == null) {
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
		try {
	        // Network types 1 and 0 are ConnectivityManager.TYPE_WIFI and TYPE_MOBILE; Wi-Fi is
	        // checked first, so both connected gives 1, and an exception such as a null info for
	        // an absent radio gives 0.
	        if(manager.getNetworkInfo(1).getState() == android.net.NetworkInfo.State.CONNECTED){
	        	return 1;
	        }
	        if(manager.getNetworkInfo(0).getState() == android.net.NetworkInfo.State.CONNECTED){
	        	return 2;
	        }
		} catch (Exception e) {
		}
		return 0;
	}

	public static boolean isNetworkAvailable(Context context)
	{       
		boolean flag = getNetworkType(context) > 0;
		return flag;
	}

	/**
	 * Parses the node's text into the boxed type for the code: 0-5 and 9-14 each run byte, short,
	 * int, long, float, double; 6 and 15 give a char, 7 and 16 a boolean, and 8 the text itself. A
	 * null or NULL node or unparseable text gets a zero-like default, so for code 2, "12" gives 12
	 * and "12x" gives 0; an unknown code gives null.
	 */
	public static Object convertValue(int type, JsonValue v)
	{
		Object value = null;
		if(v != null && v.a != 4) {
			switch(type){
			case 0:
                try {
                	value = java.lang.Byte.valueOf(v.a());
                } catch (NumberFormatException e) {
                     value = null;
                }
                break;
	            case 1:
	                try {
	                	value = java.lang.Short.valueOf(v.a());
	                } catch (NumberFormatException e) {
	                    value = null;
	                }
	                break;
	            case 2:
	                try {
	                	value = java.lang.Integer.valueOf(v.a());
	                } catch (NumberFormatException e) {
	                 	value = null;
	                }
	                break;
	            case 3:
	                try {
	                	value = java.lang.Long.valueOf(v.a());
	                } catch (NumberFormatException e) {
	                   	value = null;
	                }
	                break;
	            case 4:
	                try {
	                	value = java.lang.Float.valueOf(v.a());
	                } catch (NumberFormatException e) {
	                  	value = null;
	                }
	                break;
	            case 5:
	                try {
	                	value = java.lang.Double.valueOf(v.a());
	                } catch (NumberFormatException e) {
	                   	value = null;
	                }
                break;
	            case 6:
	                try {
	                	value = java.lang.Character.valueOf(v.a().charAt(0));
	                } catch (NumberFormatException e) {
	                   	value = null;
	                }
                break;
	            case 7:
	                try {
	                	// Boolean.valueOf gives true only for "true" in any case, so "1" becomes
	                	// false.
	                	value = java.lang.Boolean.valueOf(v.a());
	                } catch (NumberFormatException e) {
	                 	value = null;
	                }
	                break;
	            case 8:
	                try {
	                	value = v.a();
	                } catch (NumberFormatException e) {
	                 	value = null;
	                }
                break;
	            case 9:
	            	try {
	                	value = java.lang.Byte.valueOf(v.a());
	                } catch (NumberFormatException e) {
	                    value = null;
	                }
                break;
	            case 10:
	            	try {
	                	value = java.lang.Short.valueOf(v.a());
	                } catch (NumberFormatException e) {
	                    value = null;
	                }
                break;
	            case 11:
	            	try {
	                	value = java.lang.Integer.valueOf(v.a());
	                } catch (NumberFormatException e) {
	                    value = null;
	                }
                break;
	            case 12:
	            	try {
	                	value = java.lang.Long.valueOf(v.a());
	                } catch (NumberFormatException e) {
	                    value = null;
	                }
                break;
	            case 13:
	            	try {
	                	value = java.lang.Float.valueOf(v.a());
	                } catch (NumberFormatException e) {
	                    value = null;
	                }
                break;
	            case 14:
	            	try {
	                	value = java.lang.Double.valueOf(v.a());
	                } catch (NumberFormatException e) {
	                    value=null;
	                }
                break;
	            case 15:
	            	try {
	                	value = java.lang.Character.valueOf(v.a().charAt(0));
	                } catch (NumberFormatException e) {
	                    value = null;
	                }
                break;
	            case 16:
	            	try {
	                	value = java.lang.Boolean.valueOf(v.a());
	                } catch (NumberFormatException e) {
	                    value = null;
	                }
                break;
			}			
		}
		if(value == null){
			switch(type){
        	case 0: 
        		value= (byte)0;
        		break;
            case 1: 
            	value= (short)0;
            	break;
            case 2:
            	value=0;
            	break;
            case 3:
            	value=0L;
            	break;
            case 4:
            	value=0.0f;
            	break;
            case 5:
            	value=0.0;
            	break;
            case 6: 
            	value='\0';
            	break;
            case 7: 
            	value=false;
            	break;
            case 8:
            	value = "";
            	break;
            case 9: 
            	value= (byte)0;
            	break;
            case 10: 
            	value= (short)0;
            	break;
            case 11:
            	value=0;
            	break;
            case 12:
            	value=0L;
            	break;
            case 13:
            	value=0.0f;
            	break;
            case 14:
            	value = 0.0;
            	break;
            case 15:
            	value='\0';
            	break;
            case 16:
            	value=false;
            	break;	            
			}
		}
		return value;
	}

	/**
	 * Turns a value into data for a JSON tree: arrays become a JsonArray of serialized elements,
	 * objects a JsonObject keyed by Java field name, and other values come back unchanged; null
	 * gives null. fieldfilter, when given, decides per field and is passed to nested values, whose
	 * field info is computed again.
	 */
	public static Object serialize(Object value, TypeInfo atypeinfo[], FieldFilter fieldfilter)
	{
		Object dict = null;
		if(value != null) {		
			Class clazz = value.getClass();
			int type = TypeInfo.b(value.getClass());
			if(type == -2) {
				Class class1 = clazz.getComponentType();
				int com = TypeInfo.b(class1);
				if(com == -1)
					atypeinfo = TypeInfo.a(class1);
				int j = Array.getLength(value);
				JsonArray json = new JsonArray();
				for(int k = 0; k < j; k++) {					
					Object dict1 = serialize(Array.get(value,k), atypeinfo, fieldfilter);
					json.a.add(dict1);
				}
				dict = json;
			}else if(type == -1) {
				if(atypeinfo == null)
					atypeinfo = TypeInfo.a(clazz);
				try {
					JsonObject json = new JsonObject();
					for(int json1 = 0,k1 = atypeinfo.length; json1 < k1; json1++) {
						TypeInfo typ = atypeinfo[json1];
						String key = typ.a.getName();					
						
						if(fieldfilter == null || fieldfilter.a(typ)){
							json.a(key, serialize(typ.a.get(value),null,fieldfilter));
						}						
					}								
					dict=json;
				} catch (ReflectException e) {
					// Any reflection failure drops the whole object and gives null; at top level,
					// this makes saveObject delete the stored file.
					e.printStackTrace();
					dict = null;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					dict = null;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					dict = null;
				}
			}else {
				// 基本类型与字符串原样返回
				dict = value;
			}
		}
		return dict;
	}

	/**
	 * Makes a single read into a buffer of the file's length and trims it to the count read. It
	 * returns null for a null file, a missing file or a directory, and an empty array on a read
	 * error.
	 */
	public static byte[] readFile(File file)
	{
		byte bytes[] = null;
		FileInputStream stream = null;
		int size = 0;
		if(file != null && file.exists() && !file.isDirectory()){			
			bytes = new byte[(int)file.length()];
			try {
				stream = new FileInputStream(file);
				size = stream.read(bytes);
			} catch (FileNotFoundException e) {
				size = 0;
			} catch (IOException e) {
				size = 0;
			}finally{
				closeInputStream(stream);
			}
		}else{
			size = 0;
		}
		if(bytes != null && bytes.length>size)
		{
			byte a[] = new byte[size];
			System.arraycopy(bytes, 0, a, 0, size);
			bytes = a;
		}
		return bytes;
	}
	
    /**
     * Decodes an asset with inDensity set to density, which BitmapFactory takes as the source
     * density; it returns null when the asset cannot be opened or decoding fails.
     */
    public static Bitmap loadAssetBitmap(AssetManager assetManager, String file, int density){
    	InputStream inputStream = null;
    	Bitmap bt = null;  
        try {
			inputStream = assetManager.open(file);
		} catch (IOException e1) {
			inputStream = null;
		}
    	if(inputStream != null){
    		BitmapFactory.Options option = new BitmapFactory.Options();  
    		option.inDensity = density;  
    		bt = BitmapFactory.decodeStream(inputStream, null, option);  
    	}    	
        return bt;
    }
}
