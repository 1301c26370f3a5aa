/*
 * Static helpers for network checks, HTTP downloads, file copying, MD5 hashing and bitmap
 * decoding; the private constructor means the class is never instantiated and no state is shared
 * between calls. A download runs through downloadFile, which calls connectToURL; that checks
 * isConnect and then isCmwap to pick either a direct request or one routed through a fixed proxy
 * host. The response body is streamed into a ".tmp" file, and moveTo then copies that file onto
 * the final name. tryLoadFromFile opens a file stream and hands it to formBitmap, which decodes at
 * half size and closes the stream.
 */
package com.selvatro.fullscreencall.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Tools 
{
	private Tools() {}
	/**
	 * Logs only the second-of-minute and millisecond fields of the current time at error level, so
	 * the values wrap every minute and suit only short intervals.
	 */
	public static void logTime(String tag)
	{
		Calendar cal=Calendar.getInstance();    
		Log.e(tag, "秒:"+cal.get(Calendar.SECOND)+"，毫秒:"+cal.get(Calendar.MILLISECOND));    
	}

	/**
	 * Does no trimming and has no default: null or non-numeric text throws NumberFormatException
	 * to the caller.
	 */
	public static int StringToInt(String str){
		return Integer.parseInt(str);
	}

	public static String timeFormat(long time)
	{
		// Milliseconds are cut to whole seconds and then split by 60 twice; for example 3725000
		// gives temp 3725, ss 5, then temp 62, mm 2, then hh 1, so the result is "01:02:05".
		int temp=(int) time/1000;
		int ss,mm,hh;
		ss=temp%60;
		temp=temp/60;

		mm=temp%60;
		temp=temp/60;

		// Hours are not wrapped at 24, so 90000000 ms formats as "25:00:00".
		hh=temp;

		return String.format("%02d:%02d:%02d", hh,mm,ss);
	} 

	public static String getADS_ID(Context context)
	{
		// Stays null when context is null, the package is not found, or the application has no
		// meta-data Bundle (the resulting NullPointerException is caught below).
		String ADS_ID=null;
		if(context!=null)
		{
			try 
			{
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),  
						PackageManager.GET_META_DATA);  
				// Bundle.getInt returns 0 when the key is absent or not an int, so a missing entry
				// yields "0" rather than null.
				ADS_ID=String.valueOf(appInfo.metaData.getInt("ADS_ID")); 
			} catch (PackageManager.NameNotFoundException e) 
			{

				e.printStackTrace();
			} 
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}
		return ADS_ID;
	}

	/**
	 * Checks whether the active connection is a mobile network that goes through a proxy (CMWAP).
	 * @param ctx
	 * @return true if the current network is CMWAP
	 */
	public static boolean isCmwap(Context ctx) {
		// Returns true only when the active network's type name is "MOBILE" and a default proxy
		// host is set; Wi-Fi, other types or no active network all give false.
		boolean ret = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null) {
			String type = info.getTypeName();
			if (!type.equalsIgnoreCase("WIFI")) {
				if (type.equalsIgnoreCase("MOBILE")) {
					String apnName = Proxy.getDefaultHost();
					if (!TextUtils.isEmpty(apnName)) {
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	public static  boolean isConnect(Context context){ 

		boolean isConn  = false;
		// Looks only at the mobile and Wi-Fi networks, in that order; any other connected network
		// type leaves the result false.
		ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		if(connectivitymanager!=null){  

			// mobile first, then wifi
			NetworkInfo networkinfo = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
			if(networkinfo != null && networkinfo.getState() == NetworkInfo.State.CONNECTED){  
				isConn = true;
			}else{
				NetworkInfo networkinfo1 = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(networkinfo1 != null && networkinfo1.getState() == NetworkInfo.State.CONNECTED){
					isConn = true;
				}
			}
		}  
		return isConn; 
	} 

	/**
	 * Reports whether the Wi-Fi radio is switched on, not whether a Wi-Fi network is connected.
	 */
	public static boolean isWifiEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * Downloads a file into a directory, writing to a temporary ".tmp" file first.
	 * @param url file url
	 * @param file target directory
	 * @param name name of the downloaded file
	 * @return
	 */
	public static boolean downloadFile(Context context,String url,File file,String name)
	{
		boolean state=false;

		// Spaces are encoded before the request; connectToURL repeats the same replacement, which
		// changes nothing the second time.
		url=url.replace(" ", "%20");

		// The body is written to "name.tmp" in the target directory, so the final file is only
		// written once the full stream has been read.
		File tempFile=new File(file, name + ".tmp");

		FileOutputStream fop=null;
		InputStream httpInputStream=null;

		try 
		{
			HttpEntity httpEntity=connectToURL(context, url);
			if(httpEntity==null)
			{
				return false;
			}

			// A length of 0 or -1, where -1 means the server sent no Content-Length, is treated as
			// failure, so bodies of unknown length are never downloaded.
			if(httpEntity.getContentLength()<=0){
				return false;
			}

			// The directory must exist before the FileOutputStream is opened, or opening the
			// stream throws.
			if(!file.exists())
			{
				file.mkdirs();
			}

			fop=new FileOutputStream(tempFile);

			httpInputStream=httpEntity.getContent();

			int count=-1;
			byte[] buf=new byte[1024];

			while((count=httpInputStream.read(buf))!=-1)
			{
				fop.write(buf, 0, count);
			}
			fop.flush();
			// moveTo copies the temp file over any existing file with the same name and then
			// deletes the temp file; a failed copy reports failure.
			state=Tools.moveTo(new File(file, name), tempFile);
			// The finally block still runs after this return, deleting the temp file and closing
			// both streams.
			return state;
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			tempFile.delete();

			try
			{
				if(fop!=null)
					fop.close();
				if(httpInputStream!=null)
					httpInputStream.close();
			}
			catch (IOException e)
			{}
		}
		// Reached only when an exception was caught, so state is still false here.
		return state;
	}



	/**
	 * Requests the url and returns the response entity on status 200.
	 * @param requestURL address to request
	 * @param context
	 * @return
	 */
	public static  HttpEntity connectToURL(Context context,String requestURL){
		// Returns null when no mobile or Wi-Fi network is connected, when the status is not 200,
		// or when any exception occurs; otherwise the caller owns the entity and must read and
		// close its content.
		HttpEntity httpEntity=null;

		if(isConnect(context)){

			if(!isCmwap(context))
			{
				String temprequestURL=requestURL.replaceAll(" ", "%20");  
				try{ 
					HttpGet httpget=new HttpGet(temprequestURL); 

					HttpParams httpParameters = new BasicHttpParams();
					// 15 s to establish the connection and 30 s between reads on the socket.
					HttpConnectionParams.setConnectionTimeout(httpParameters,15*1000);
					HttpConnectionParams.setSoTimeout(httpParameters,30*1000);
					HttpClient httpClient = new DefaultHttpClient(httpParameters); 
					HttpResponse httpResponse=httpClient.execute(httpget);  
					if(httpResponse.getStatusLine().getStatusCode()==200){   

						httpEntity=httpResponse.getEntity();
					}
				}
				catch(Exception e){

					e.printStackTrace();
				} 
			}
			else
			{ 
				// CMWAP: requests go through the carrier's WAP gateway proxy
				try{
					{  
						String temprequestURL="http://client.gateway.example/";

						URL url = new URL(temprequestURL); 
						HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
						// URL.getPort gives -1 when the url has no explicit port, and HttpHost
						// then uses the default port of the scheme.
						HttpHost target = new HttpHost(url.getHost(), url.getPort(), "http");
						temprequestURL=temprequestURL.replaceFirst("http://" + url.getHost(), "");

						HttpGet request = new HttpGet(temprequestURL);
						HttpParams httpParameters = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(httpParameters,15*1000);
						HttpConnectionParams.setSoTimeout(httpParameters,30*1000);
						HttpClient httpClient = new DefaultHttpClient(httpParameters);	
						httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
						HttpClientParams.setRedirecting(httpParameters, false);
						httpClient.execute(target, request);

					} 

					String temprequestURL=requestURL.replaceAll(" ", "%20");

					URL url = new URL(temprequestURL); 
					HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
					HttpHost target = new HttpHost(url.getHost(), url.getPort(), "http");
					// path part of the url, the host goes into the target
					temprequestURL=temprequestURL.replaceFirst("http://" + url.getHost(), "");
					HttpGet request = new HttpGet(temprequestURL);
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,15*1000);
					HttpConnectionParams.setSoTimeout(httpParameters,30*1000);
					HttpClient httpClient = new DefaultHttpClient(httpParameters);	
					httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
					HttpResponse response = httpClient.execute(target, request);
					if (response.getStatusLine().getStatusCode() == 200) {
						httpEntity=response.getEntity();
					}
				}catch(Exception e){
					e.printStackTrace();
				}    
			}
		}

		return httpEntity;

	}

	/** 
	 * Reads an InputStream into a String, joining the lines without separators.
	 * @param inputStream
	 * @return
	 */ 
	public static String toString(InputStream inputStream) 
	{ 
		// Returns null for a null stream or a read error; the stream is not closed here.
		String result=null;
		if (inputStream!=null) 
		{  
			String inputLine="";
			// No charset is given, so the platform default charset decodes the bytes.
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream)); 
			StringBuffer responseResult = new StringBuffer();
			try 
			{
				while ((inputLine = in.readLine()) != null) 
				{ 
					responseResult.append(inputLine);
				}
				result = responseResult.toString(); 

			} catch (IOException e) 
			{
				e.printStackTrace();
			} 

		} 
		return result;
	} 

	/**
	 * Copies src to des and deletes src.
	 * @param des
	 * @param src
	 * @return 
	 */
	public synchronized static boolean moveTo(File des, File src) 
	{
		// True only after every byte is copied; on any IOException src is left in place and des
		// may hold a partial copy.
		boolean result=false;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(src);
			// Creates des or truncates an existing des before the copy.
			fos = new FileOutputStream(des);

			int len = -1;
			byte[] buf = new byte[1024];

			while ((len = fis.read(buf)) != -1) 
			{
				fos.write(buf, 0, len);
			}
			fos.flush();
			fos.close();
			fis.close();
			// The result of delete is not checked, so true is returned even if src remains.
			src.delete();
			result=true;

		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(fos!=null)
					fos.close();
				if(fis!=null)
					fis.close();
			}
			catch (IOException e)
			{}
		}
		return result;
	}

	/**
	 * MD5 of the string, as the middle 16 hex characters in upper case.
	 * @param str
	 * @return
	 */
	public static String getMD5Str(String str) 
	{
		MessageDigest messageDigest = null;

		try 
		{
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			// The string is hashed as UTF-8 bytes, so the same text gives the same hash on every
			// platform.
			messageDigest.update(str.getBytes("UTF-8"));
		} 
		catch (NoSuchAlgorithmException e) 
		{
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) 
		{              
			// toHexString drops leading zeros, so a byte such as 0x0A ("a") is padded to "0a" to
			// keep exactly two characters per byte.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		// The 16-byte digest gives 32 hex characters; characters 8 to 23 correspond to digest
		// bytes 4 through 11.
		return md5StrBuff.substring(8, 24).toString().toUpperCase();
	} 

	/**
	 * Decodes a bitmap at half size and closes the stream.
	 * @param inputStream
	 * @return
	 * @throws OutOfMemoryError
	 */
	public static Bitmap formBitmap(InputStream inputStream) throws OutOfMemoryError{
		Bitmap bitmap=null; 

		BitmapFactory.Options opts=new BitmapFactory.Options();
		opts.inJustDecodeBounds=false;
		// A sample size of 2 halves each side, so an 800x600 image decodes as 400x300, a quarter
		// of the pixels.
		opts.inSampleSize=2;
		try {

			// decodeStream returns null when the data cannot be decoded, and that null is passed
			// back to the caller.
			bitmap = BitmapFactory.decodeStream(inputStream,null,opts);

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally{
			try {
				// The stream is closed in finally even when decoding fails, so callers must not
				// reuse it.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;

	}

	/**
	 * Loads a bitmap from a local file.
	 * @param path
	 * @return
	 */
	public static Bitmap tryLoadFromFile(String path){
		Bitmap bitmap=null;

		try {
			InputStream inputStream= new FileInputStream(path);
			// formBitmap closes the stream. A missing file returns null.
			bitmap=Tools.formBitmap(inputStream);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
