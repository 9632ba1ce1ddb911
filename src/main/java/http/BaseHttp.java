/*
 * Sends the app's HTTP requests and turns their replies into JSON objects, JSON arrays, strings or
 * bytes. The httpGet variants and http_Post/http_Post2 open an HttpURLConnection, read the whole
 * body, and map transport failures to RequestError. httpPost uses an Apache HttpClient built by
 * getNewHttpClient. build_api and buildForPost add device fields to a Bundle and encode it as
 * key=value& pairs. Most endpoint wrappers prefix the "ip" preference from UrunApp.ipandport, call
 * httpGet or http_Post, and read the "questionResult" object and its StatusCode.
 */
package http;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import core.RequestError;
import core.Base64;
import core.UrunApp;
import core.Util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求的类
 */
public class BaseHttp {
	/**
	 * Milliseconds, so each connect and each read may wait up to 60 seconds.
	 */
	public final static int HttpTimeOut = 60000;
	
	/**
	 * Index 0 is the fallback base address that queryCompany uses when no "ip" preference is
	 * saved.
	 */
	public static String[] USERURL = new String[] {	
		"http://api.example:8088/"
	};
	
	public static String ERRORURL = "http://203.0.113.5:7101/";
	
    /**
     * get方式访问url
     * */
    public static int checkhttpGet(String url) {
     	// Returns the status code of a plain GET, or 0 when the URL is malformed or the connection
     	// fails, so callers can tell "no answer" apart from any real HTTP status.
     	HttpURLConnection conn = null;
    	 try {
             URL mURL = new URL(url);
             
             conn = (HttpURLConnection) mURL.openConnection();
             conn.setRequestMethod("GET");
             conn.setConnectTimeout(HttpTimeOut);
             conn.setReadTimeout(HttpTimeOut);

             // getResponseCode sends the request and waits for the status line; the body is never
             // read.
             int state = conn.getResponseCode();

             return state;
         } catch (MalformedURLException e) {
             e.printStackTrace();
         } catch (IOException e) {
             e.printStackTrace();
         }  finally {
             if (conn != null) {
                 conn.disconnect();
             }
         }
    	 
         // Reached only through the catch blocks, after finally has already disconnected.
         return 0;
    }
    
	/** get请求的方法类 */
	public static JSONObject httpGet(String urlstr)
			throws RequestError , JSONException {

		String url = urlstr;
		StringBuilder builder = new StringBuilder();
		HttpURLConnection conn = null;
	    BufferedReader reader;
	    
	    Util.showSystemLog("-------------"+urlstr);
	     
		try {
			URL mURL = new URL(url);
			conn = (HttpURLConnection) mURL.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(HttpTimeOut);
			conn.setReadTimeout(HttpTimeOut);
			int state = conn.getResponseCode();
			// A 404 shows a short toast through the application context before it throws, so the
			// user sees the failure even if the caller ignores the exception.
			if(state==404){
				Toast.makeText(UrunApp.mContext, "连接失败！", Toast.LENGTH_SHORT).show();
				throw new RequestError("连接失败", new Exception("连接失败"), urlstr);
			}
			// getDate returns the response Date header as epoch milliseconds, or 0 when the header
			// is absent.
			long Year =conn.getDate();
			//get read result
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String temp = null;
            // Lines are joined with no separator; JSON does not depend on the newlines, but any
            // text inside a string value loses its line breaks.
            while ((temp = reader.readLine()) != null)
            {
            	builder.append(temp);
            }
            reader.close();
            
            // An empty body would make the JSONObject constructor fail, so it is reported here
            // with a clearer message; a body that is not valid JSON still throws JSONException to
            // the caller.
            if(builder.toString().equals("")){
            	throw new RequestError("服务异常或返回格式有误",urlstr);
            } 
            JSONObject json = new JSONObject(builder.toString());
            // Adds the server's Date header to the parsed object under "timestamp", so callers
            // read server time from the reply itself.
            json.put("timestamp", Year);
            return json;

		} catch (FileNotFoundException e) {
			// FileNotFoundException must be caught before IOException because it is a subclass;
			// HttpURLConnection raises it from getInputStream for a missing resource.
			throw new RequestError("无法找到此服务或服务中断，问问是不是服务报错啦!!", e, urlstr);
		} catch(MalformedURLException e){
			throw new RequestError("URL解析出错,看看是不是接口拼错啦～～", e, urlstr);
		} catch(IOException e) {
			throw new RequestError("无法连接服务,请重试！", e, urlstr);
		}finally {
			if(conn != null) {
				conn.disconnect();
			}
		}
	}
	
	/** get请求的方法类 */
	public static JSONArray httpGet2(String urlstr)
			throws RequestError , JSONException {

		String url = urlstr;
		StringBuilder builder = new StringBuilder();
		HttpURLConnection conn = null;
	    BufferedReader reader;

		try {
			URL mURL = new URL(url);
			conn = (HttpURLConnection) mURL.openConnection();
			conn.setRequestMethod("GET"); 
			conn.setConnectTimeout(HttpTimeOut);
			conn.setReadTimeout(HttpTimeOut);
			int state = conn.getResponseCode();
			
			// Here a 404 is turned into a plain IOException, so it ends up with the "cannot
			// connect" message instead of a toast.
			if(state==404){
				throw new IOException();
			}

			//get read result
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String temp = null;
            while ((temp = reader.readLine()) != null)
            {
            	builder.append(temp);
            }
            reader.close();
            
            if(builder.toString().equals("")){
            	throw new RequestError("服务异常或返回格式有误", new Exception(),urlstr);
            } 
            // The body must be a top-level JSON array; an object body fails the parse.
            return  new JSONArray(builder.toString());
        
		}catch (FileNotFoundException e) {
			throw new RequestError("无法找到此服务或服务中断，问问是不是服务报错啦!!", e, urlstr);
		} catch(MalformedURLException e){
			throw new RequestError("URL解析出错,看看是不是接口拼错啦～～", e, urlstr);
		} catch(IOException e) {
			throw new RequestError("无法连接服务,请刷新重试！",e,urlstr);
		} catch (Exception e) {
			// Catches everything else, including a JSONException from the parse, so callers get a
			// RequestError even though JSONException is declared.
			throw new RequestError("未知异常", e, urlstr);
		}finally {
			// The try/catch absorbs the exception raised when conn is still null because the URL
			// could not be opened.
			try {
				conn.disconnect();
			} catch (Exception e2) {
			}
		}
	}

   /**
    * get方法访问url  (返回String类型)
    * */
	public static String httpGet3(String url) throws RequestError , JSONException {
		StringBuilder builder = new StringBuilder();
		HttpURLConnection conn = null;
	    BufferedReader reader;
	    
		try {
			URL mURL = new URL(url);
			conn = (HttpURLConnection) mURL.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(HttpTimeOut);
			conn.setReadTimeout(HttpTimeOut);
			// Same flow as httpGet2, but the raw body is returned without parsing, so
			// JSONException is declared yet never raised here.
			int state = conn.getResponseCode();
			
			if(state==404){
				throw new IOException();
			}
			//get read result
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String temp = null;
            while ((temp = reader.readLine()) != null)
            {
            	builder.append(temp);
            }
            reader.close();
            
            if(builder.toString().equals("")){
            	throw new RequestError("服务异常或返回格式有误",url);
            } 
            return builder.toString();
            
        
		} catch (FileNotFoundException e) {
			throw new RequestError("无法找到此服务或服务中断，问问是不是服务报错啦!!", e, url);
		} catch(MalformedURLException e){
			throw new RequestError("URL解析出错,看看是不是接口拼错啦～～", e, url);
		} catch(IOException e) {
			throw new RequestError("无法连接服务,请刷新重试！",e,url);
		} finally {
			if(conn != null) {
				conn.disconnect();
			}
		}
	}
	
	/** get方法类 */
	public static String httpGet4(String urlstr, String requestMethod)
			throws RequestError , JSONException {

		String url = urlstr;
		StringBuilder builder = new StringBuilder();
		HttpURLConnection conn = null;
	    BufferedReader reader;

		try {
			URL mURL = new URL(url);
			conn = (HttpURLConnection) mURL.openConnection();
			// requestMethod must be a name HttpURLConnection accepts; an unknown name throws
			// ProtocolException, which lands in the IOException branch.
			conn.setRequestMethod(requestMethod);
			conn.setConnectTimeout(HttpTimeOut);
			conn.setReadTimeout(HttpTimeOut);
			int state = conn.getResponseCode();
			if(state==404){
				// This RequestError carries no cause and no URL, unlike the other 404 paths.
				throw new RequestError("连接失败");
			}
			//get read result
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String temp = null;
            while ((temp = reader.readLine()) != null)
            {
            	builder.append(temp);
            }
            reader.close();
            
            if(builder.toString().equals("")){
            	throw new RequestError("服务异常或返回格式有误",urlstr);
            } 

            return builder.toString();

		} catch (FileNotFoundException e) {
			throw new RequestError("无法找到此服务或服务中断，问问是不是服务报错啦!!", e, urlstr);
		} catch(MalformedURLException e){
			throw new RequestError("URL解析出错,看看是不是接口拼错啦～～", e, urlstr);
		} catch(IOException e) {
			throw new RequestError("无法连接服务,请刷新重试！",e,urlstr);
		}finally {
			if(conn != null) {
				conn.disconnect();
			}
		}
	}
	


	/**
	 * 将bundle拼接成表单参数进行post请求
	 * 
	 * @param builder
	 *            请求参数
	 * **/
	public static JSONObject http_Post(String urlPath, Bundle builder) throws JSONException,RequestError {

		// Stays an empty object if the body is empty; a "timestamp" is added in every successful
		// case.
		JSONObject json = new JSONObject();
		JSONObject httperror = null;
		HttpURLConnection conn = null;

		try {
			httperror = new JSONObject();
			httperror.put("httpstatus", false);
		} catch (JSONException e) {
		}

		try {
			// buildForPost always appends the device fields, so the string is never empty, and
			// each pair ends with '&'.
			StringBuffer sBuffer = new StringBuffer(buildForPost(builder));
			// Drops the final '&'; for example "a=1&netType=wifi&" becomes "a=1&netType=wifi".
			String str = sBuffer.substring(0, sBuffer.length() - 1).toString();
			
			// Content-Length must count these bytes, not characters, so the length below is taken
			// from this array.
			byte[] myData = str.getBytes();
			
			URL url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			
			conn.setConnectTimeout(HttpTimeOut);
			conn.setReadTimeout(HttpTimeOut);
			
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");

			conn.setRequestProperty("Content-Length",
					String.valueOf(myData.length));
			
			conn.setConnectTimeout(HttpTimeOut);
			conn.setReadTimeout(HttpTimeOut);

			// Writing the body before getResponseCode is required; the response code call finishes
			// the request.
			OutputStream ds = conn.getOutputStream();
			ds.write(myData, 0, myData.length);
			ds.flush();
			ds.close();
			
			int state = conn.getResponseCode();
			
			if(state==404){
				throw new RequestError("连接失败", new Exception("连接失败"), urlPath);
			}
			// Read before the body, like httpGet, so the timestamp is the server's Date header or
			// 0.
			long Year =conn.getDate();
			
			// 获取返回值
			StringBuffer builders = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				builders.append(temp);
			}
			reader.close();

			// An empty reply becomes an empty object rather than a parse error.
			if(null==builders||builders.length()<=0){
				json = new JSONObject();
			}else{
				json = new JSONObject(builders.toString());
			}
			
			json.put("timestamp", Year);
			// Logs the whole response body together with the URL.
			Util.showSystemLog("url:"+urlPath+",res:"+builders.toString());
		} catch (FileNotFoundException e) {
			throw new RequestError("无法找到此服务或服务中断，问问是不是服务报错啦!!", e, urlPath);
		} catch(MalformedURLException e){
			throw new RequestError("URL解析出错,看看是不是接口拼错啦～～", e, urlPath);
		} catch(IOException e) {
			throw new RequestError("无法连接服务,请重试！", e, urlPath);
		} catch (Exception e) {
			// A JSONException from parsing a non-JSON body is wrapped here as an unknown error.
			throw new RequestError("未知异常", e, urlPath);
		} finally {
			if(conn != null) {
				conn.disconnect();
			}
		}
		return json;
	}


	/**
	 * post请求
	 * @param address 请求的地址
	 * @param content 传递的内容
	 * @return 返回请求的字节数组
	 * **/
	public static byte[] httpPost(String address, String content) {
		// Stays null on every failure path, so callers must check for null rather than catch
		// exceptions.
		byte[] requesrByte = null;
		
		// A null or empty address skips the request and only logs.
		if (address != null && address.length() != 0) {

			HttpClient httpClient = getNewHttpClient();
			HttpPost httpPost = new HttpPost(address);
			try {

				// content is sent as a JSON body; the Accept and Content-type headers both declare
				// JSON.
				httpPost.setEntity(new StringEntity(content));
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");

				HttpResponse resp = httpClient.execute(httpPost);

				// Any status other than 200 gives null, even 2xx codes such as 201 or 204.
				if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					Log.e("TAG", "httpGet fail, status code = " + resp.getStatusLine().getStatusCode());
					requesrByte = null;
				} else {
					// Reads the whole entity into memory.
					requesrByte = EntityUtils.toByteArray(resp.getEntity());
				}
			} catch (Exception e) {
				// Any failure, including DNS, timeout or encoding errors, is logged and the method
				// returns null.
				Log.e("TAG", "httpPost exception, e = " + e.getMessage());
				e.printStackTrace();
			}
		} else {
			Log.e("TAG", "httpPost, url is null");
		}

		return requesrByte;
	}

	/** 获取一个支持https的HttpClient */
	private static HttpClient getNewHttpClient() {
		try {
			// Loading with null creates an empty keystore; it only satisfies the parent
			// constructor, because SSLSocketFactoryEx builds its sockets from the system trust
			// managers.
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			trustStore.load(null, null);

			SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
			// Host names are checked with the browser-compatible rule, which lets a wildcard match
			// more than one label.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			// The http scheme uses port 80 and the https scheme uses port 443, each with its own
			// socket factory.
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// A thread-safe connection manager lets one client run requests from several threads.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// If any setup step fails, a default client with the stock scheme registry is
			// returned, so the caller always gets a usable client.
			return new DefaultHttpClient();
		}
	}

	/** 使用系统默认证书校验的SSL Socket工厂 */
	static class SSLSocketFactoryEx extends SSLSocketFactory {
		/**
		 * Created for each instance; getInstance can throw NoSuchAlgorithmException, which the
		 * constructor declares.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryEx(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
					.getDefaultAlgorithm());
			// Passing null makes the factory use the platform's default CA store, not the keystore
			// given to the constructor.
			tmf.init((KeyStore) null);
			// No key managers are given, so no client certificate is offered; null randomness
			// means the default SecureRandom.
			sslContext.init(null, tmf.getTrustManagers(), null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// Layers TLS over an existing socket, as when tunnelling through a proxy, using the
			// context built above.
			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			// Gives an unconnected TLS socket from the same context; the connection manager
			// connects it later.
			return sslContext.getSocketFactory().createSocket();
		}
	}

	/**
	 * 将bundle拼接成表单参数进行post请求，返回内容为Base64编码的json
	 * 
	 * @param builder
	 *            请求参数
	 * **/
	public static JSONObject http_Post2(String urlPath, Bundle builder) throws JSONException,RequestError {

		// Stays null only if nothing assigns it; every path that returns sets it to either the
		// decoded reply or httperror.
		JSONObject json = null;
		JSONObject httperror = null;
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		Util.showSystemLog("-------------"+urlPath); 

		// 默认http请求是失败的
		try {
			// The {"httpstatus": false} object is the result for non-200 replies and for most
			// failures, so callers test that flag instead of catching.
			httperror = new JSONObject();
			// 返回一个状态值，用来标记本次http请求的状态
			httperror.put("httpstatus", false);
		} catch (JSONException e) {
		}

		try {

			StringBuffer sBuffer = new StringBuffer();
			// 组合 请求参数
			if (null != builder) {
				
				// Unlike buildForPost, no device fields are added and values that are not Strings
				// are skipped, because getString returns null for them; each kept pair ends with
				// '&'.
				for (String str : builder.keySet()) {
					String ss = null;
					if(builder.getString(str)!=null){
						ss = builder.getString(str);
					}
					if (ss != null) {
						sBuffer.append(str + "="
								+ URLEncoder.encode(builder.getString(str))
								+ "&");
					}
				}
			}
			//  处理 请求参数
			
			String str = sBuffer.substring(0, sBuffer.length() - 1).toString();
			// The substring above removes the final '&'; with a null or empty bundle the buffer is
			// empty, substring(0, -1) throws, and the generic catch returns httperror.
			byte[] myData = str.getBytes();

			URL url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");

			conn.setRequestProperty("Content-Length",
					String.valueOf(myData.length));
			
			conn.setConnectTimeout(HttpTimeOut);
			conn.setReadTimeout(HttpTimeOut);

			OutputStream ds = conn.getOutputStream();
			ds.write(myData, 0, myData.length);
			ds.flush();
			ds.close();
			
			// Only 200 is read; any other code, including other 2xx, gives httperror without
			// reading the body.
			if (conn.getResponseCode() == 200) {
				//get read result
				
				inputStream = conn.getInputStream();
				StringBuffer builders = new StringBuffer();
				
                int offset = 0;
				// Reads one byte at a time and casts each to a char, which keeps ASCII text such
				// as Base64 intact but would garble multi-byte characters.
				while((offset = inputStream.read()) != -1){
                	builders.append((char)offset);
				}
				// The body is Base64 text: it is decoded through core.Base64, and the toString of
				// the result is parsed as JSON.
				json = new JSONObject(Base64.decode(builders.toString()).toString());
				inputStream.close();
				
			} else {
				json = httperror;
			}
			
		} catch (FileNotFoundException e) {
			// These two failures still throw, unlike IO and other errors; neither RequestError
			// keeps the cause.
			throw new RequestError("无法找到此服务或服务中断，问问是不是服务报错啦!!", urlPath);
		} catch(MalformedURLException e){
			throw new RequestError("URL解析出错,看看是不是接口拼错啦～～", urlPath);
		} catch(IOException e) {
			// IO failures, including timeouts, are reported through the httpstatus flag, not as
			// exceptions.
			json = httperror;
		} catch (Exception e) {
			json = httperror;
		} finally {
			if(conn != null) {
				conn.disconnect();
			}
		}
		
		return json;
	}
	
	/** 拼接请求url(附带设备信息参数) **/
	public static String build_api(String api, Bundle builder) {
		// Mutates the caller's bundle: the seven device fields stay in it after the call, so
		// reusing a bundle overwrites them with fresh values.
		StringBuffer sBuffer = new StringBuffer();

		
		// builder must be non-null: these putString calls run before the null check below.
		builder.putString("netType", Util.getConnType(UrunApp.mContext));
		builder.putString("mobileModel", Build.BRAND+","+Build.MODEL);
		builder.putString("appVersionName", Util.getAppVersionName(UrunApp.mContext));
		builder.putString("MobileSdkVersion", Build.VERSION.SDK_INT+"");
		builder.putString("DeviceType", "1");
		builder.putString("SystemId", Util.getSystemId(UrunApp.mContext));
		// Takes ApiConfig.servers without its last character; an empty servers string would make
		// substring throw.
		builder.putString("SystemVersion", ApiConfig.servers.substring(0, ApiConfig.servers.length()-1));
		
		sBuffer.append(api);
		if (!api.endsWith("?")) {
			sBuffer.append("?");
		}
		if (null != builder) {
			for (String str : builder.keySet()) {
				if(builder.getString(str)!=null){
					// String values are URL-encoded with the platform default charset, e.g. "a b"
					// becomes "a+b".
					sBuffer.append(str + "=" + URLEncoder.encode(builder.getString(str)) + "&");
				}else{
					if(builder.get(str)!=null){
						// Values that are not Strings, such as an int, are appended through their
						// toString without encoding; null values are left out.
						sBuffer.append(str + "=" + builder.get(str) + "&");
					}
				}
				
			}
		}
		
		// The result ends with '&' whenever any pair was added; servers accept the empty trailing
		// field.
		return sBuffer.toString();
	};
	
	/** 拼接请求url(无额外参数) **/
	public static String build(String api, Bundle builder) {
		// Same encoding as build_api but adds no device fields and accepts a null bundle, which
		// yields just the api plus '?'.
		StringBuffer sBuffer = new StringBuffer();

		sBuffer.append(api);
		if (!api.endsWith("?")) {
			sBuffer.append("?");
		}
		if (null != builder) {
			for (String str : builder.keySet()) {
				if(builder.getString(str)!=null){
					sBuffer.append(str + "=" + URLEncoder.encode(builder.getString(str)) + "&");
				}else{
					if(builder.get(str)!=null){
						sBuffer.append(str + "=" + builder.get(str) + "&");
					}
				}
				
			}
		}
		
		return sBuffer.toString();
	};
	
	
	/** 拼接请求Post的参数 **/
	public static String buildForPost(Bundle builder) {
		// Produces the form body for http_Post; like build_api it writes the device fields into
		// the caller's bundle.
		StringBuffer sBuffer = new StringBuffer();

		// A null bundle fails fast with NullPointerException, so the later null check always
		// passes.
		if(builder == null) {
			throw new NullPointerException();
		} else {
			builder.putString("netType", Util.getConnType(UrunApp.mContext));
			builder.putString("mobileModel", Build.BRAND+","+Build.MODEL);
			builder.putString("appVersionName", Util.getAppVersionName(UrunApp.mContext));
			builder.putString("MobileSdkVersion", Build.VERSION.SDK_INT+"");
			builder.putString("DeviceType", "1");
			builder.putString("SystemId", Util.getSystemId(UrunApp.mContext));
			builder.putString("SystemVersion", ApiConfig.servers.substring(0, ApiConfig.servers.length()-1));
		}
		if (null != builder) {
			for (String str : builder.keySet()) {
				if(builder.getString(str)!=null){
					sBuffer.append(str + "=" + URLEncoder.encode(builder.getString(str)) + "&");
				}else{
					if(builder.get(str)!=null){
						sBuffer.append(str + "=" + builder.get(str) + "&");
					}
				}
				
			}
		}
		
		// The logged string is the full body, including every parameter value.
		Util.showSystemLog("sBuffer===="+sBuffer.toString());
		return sBuffer.toString();
	}
	
	/**
	 * 查询所有的加盟商
	 * @throws RequestError 
	 * @throws JSONException 
	 */
	public static JSONObject queryCompany(Bundle builder) throws JSONException, RequestError {

			// The only wrapper that falls back to USERURL[0] when the "ip" preference is missing;
			// the others fall back to "" and so build a relative URL that fails as malformed.
			JSONObject ob = httpGet(build_api((UrunApp.ipandport.getString("ip", USERURL[0]) + ApiConfig.company), builder))
					.getJSONObject("questionResult");
			
			if (ob.getInt("StatusCode") == 200) {
				// Returns the first element of Results; an empty array throws JSONException.
				JSONObject obresults = ob.getJSONArray("Results").getJSONObject(0);
				return obresults;
			} else {
				throw new RequestError(ob.getString("Message"));
			}
	}
	
	/**
	 * 修改密码
	 * @throws RequestError 
	 * @throws JSONException 
	 */
	public static JSONObject updatePWD(Bundle builder) throws JSONException, RequestError {

			// Returns the whole reply without checking StatusCode, so callers inspect
			// questionResult themselves.
			JSONObject obj = httpGet(build_api((UrunApp.ipandport.getString("ip", "") + ApiConfig.updatePWD), builder));
			return obj;
					
	}
	
	/**
	 * 分享
	 * @throws RequestError 
	 * @throws JSONException 
	 */
	public static JSONObject shareFrident(Bundle param) throws JSONException, RequestError {

		// Returns the raw reply, including timestamp, without a status check.
		JSONObject jsonObject = httpGet(build_api((UrunApp.ipandport.getString("ip", "") + ApiConfig.frident), param));
		return jsonObject;
	}
	
	/**
	 * 注册
	 * @throws JSONException 
	 * @throws RequestError 
	 */
	public static JSONObject register(Bundle builder) throws JSONException, RequestError {
		
		JSONObject obj = httpGet(build_api((UrunApp.ipandport.getString("ip", "") + ApiConfig.register), builder));
		JSONObject ob = obj.getJSONObject("questionResult");
		
		// On StatusCode 200 the whole reply, not just questionResult, is returned; otherwise the
		// server's Message becomes the RequestError text.
		if (ob.getInt("StatusCode") == 200 || (ob.getString("Message") == null)) {

			return obj;
			
		} else {
			throw new RequestError(ob.getString("Message"));
			
		}
	}
	
	/**
	 * 联系电话
	 * @throws JSONException 
	 * @throws RequestError 
	 */
	public static JSONObject relative(Bundle builder) throws JSONException, RequestError {
		
		// Same check as register, against the relative endpoint.
		JSONObject obj = httpGet(build_api((UrunApp.ipandport.getString("ip", "") + ApiConfig.relative), builder));
		JSONObject ob = obj.getJSONObject("questionResult");
		
		if (ob.getInt("StatusCode") == 200 || (ob.getString("Message") == null)) {

			return obj;
		} else {
			throw new RequestError(ob.getString("Message"));
			
		}
	}
	
	/** 判断loginid是否存在 */
	public static JSONObject checkLoingId(Bundle builder) throws JSONException, RequestError {

			JSONObject ob = httpGet(build_api((UrunApp.ipandport.getString("ip", "") + ApiConfig.checkLoginid), builder))
					.getJSONObject("questionResult");
			// 211 is accepted next to 200, and here only the inner questionResult object is
			// returned.
			if ((ob.getInt("StatusCode") == 200) || (ob.getInt("StatusCode") == 211) || (ob.getString("Message") == null)) {
				return ob;
			} else {
				throw new RequestError(ob.getString("Message"));
			}
	}

	/** 用户登录   return -- 第一条结果数据 */
	public static JSONObject login(Bundle builder) throws JSONException, RequestError {

			JSONObject ob = httpGet(build_api((UrunApp.ipandport.getString("ip", "") + ApiConfig.login), builder))
					.getJSONObject("questionResult");
			
				if (ob.getInt("StatusCode") == 200) {
					JSONObject obresults = ob.getJSONArray("Results").getJSONObject(0);
					// Caches the order count in a static field on UrunApp before returning.
					UrunApp.orderCount = obresults.getInt("OrderCount");
					SharedPreferences.Editor editor = UrunApp.loginUser.edit();
					editor.putString("customerId", obresults.getString("CustomerId"));
					// commit writes synchronously, so customerId is stored before the method
					// returns.
					editor.commit();
					return obresults;
				} else {
					throw new RequestError(ob.getString("Message"));
				}
			
	}
	
	/** 用户登录   return -- json的用户数据 */
	public static JSONObject login_v2(Bundle builder) throws JSONException, RequestError {

			// Same request as login but with no status check and no saved state; the caller gets
			// the whole reply.
			JSONObject obj = httpGet(build_api((UrunApp.ipandport.getString("ip", "") + ApiConfig.login), builder));
			
			return obj;
	}
	
	/** 手动登录 */
	public static int loadlogin(Bundle builder) throws JSONException, RequestError {
		
		// Unlike login, a failed status does not throw: the code is returned and the caller
		// decides what to do.
		JSONObject ob = httpGet(build_api((UrunApp.ipandport.getString("ip", "") + ApiConfig.login), builder))
				.getJSONObject("questionResult");

		if (ob.getInt("StatusCode") == 200) {
			JSONObject obresults = ob.getJSONArray("Results").getJSONObject(0);
			UrunApp.orderCount = obresults.getInt("OrderCount");
			SharedPreferences.Editor editor = UrunApp.loginUser.edit();
			editor.putString("customerId", obresults.getString("CustomerId"));
			editor.commit();
		} 
		
		// The saved customerId and orderCount change only when this is 200.
		return ob.getInt("StatusCode");
	
	}
	
	/** 用户登录  return -- json的用户数据  */
	public static JSONObject userData(Bundle builder) throws JSONException, RequestError {
		// Identical request to login_v2; the whole reply is returned unchecked.
		JSONObject obj = httpGet(build_api((UrunApp.ipandport.getString("ip", "") + ApiConfig.login), builder));
		return obj;
	}
	
	/** 手动登录 */
	public static JSONObject loadlogin_v2(Bundle builder) throws JSONException, RequestError {
		
		// Same as userData; no state is saved even when the login succeeds.
		JSONObject obj = httpGet(build_api((UrunApp.ipandport.getString("ip", "") + ApiConfig.login), builder));
		return obj;
	
	}
	
	/** 意见反馈 */
	public static JSONObject sendFeedBack(Bundle builder) throws JSONException, RequestError {
		
		// Throws with the server Message unless StatusCode is 200.
		JSONObject obj = httpGet(build_api((UrunApp.ipandport.getString("ip", "") + ApiConfig.feedBackError), builder));
		JSONObject ob = obj.getJSONObject("questionResult");
		
		if (ob.getInt("StatusCode") == 200) {

			return obj;
		} else {
			throw new RequestError(ob.getString("Message"));
		}

	}

	
	/** 获得详情图片 */
	public static JSONObject queryMenuDetails(Bundle builder) throws JSONException, RequestError {

		// Returns the full reply on 200, so callers read Results from questionResult themselves.
		JSONObject obj = httpGet(build_api((UrunApp.ipandport.getString("ip", "") + ApiConfig.menuDetails), builder));
		JSONObject ob = obj.getJSONObject("questionResult");

			if (ob.getInt("StatusCode") == 200) {
				return obj;
						
			} else {
				throw new RequestError(ob.getString("Message"));
			}

	}

	/** 获得详情数据 */
	public static JSONObject detailsData(Bundle builder) throws JSONException, RequestError {
		
			// Returns questionResult without looking at StatusCode.
			JSONObject ob = httpGet(build_api((UrunApp.ipandport.getString("ip", "") + ApiConfig.detailsdata), builder))
					.getJSONObject("questionResult");
	
				return ob;
	}

	/** 获取送货点 */
	public static JSONObject dispatchingDot() throws JSONException, RequestError{
		
			// The URL is used as it is, with no query string and no device fields.
			JSONObject obj = httpGet(UrunApp.ipandport.getString("ip", "") + ApiConfig.dispatching);
			JSONObject ob = obj.getJSONObject("questionResult");
			
			if (ob.getInt("StatusCode") == 200) {

				return obj;
			} else {
				throw new RequestError(ob.getString("Message"));
			}
	}
	
	/** 创建订单 */
	public static JSONObject createOrder(Bundle builder) throws JSONException, RequestError {
		
			// Sent as a form POST; buildForPost adds the device fields, and the reply carries a
			// timestamp.
			JSONObject obj = http_Post(UrunApp.ipandport.getString("ip", "") + ApiConfig.createOrder, builder);
			
			return obj;
	
	}

	//结账
	public static JSONObject countPric(Bundle builder) throws JSONException, RequestError {
		
			// The base address comes from Util.getServiceIP, not from the "ip" preference the
			// other wrappers use.
			JSONObject obj = http_Post((Util.getServiceIP()+ApiConfig.accountOrder), builder);
			
			return obj;
		
	}
	
	/** 综合接口 */
	public static JSONObject companyGroupHttp(String url,Bundle bundle) throws JSONException, RequestError {
		
		// url is appended to the saved base address, so it must be a path relative to that base.
		JSONObject obj = httpGet(build_api(UrunApp.ipandport.getString("ip", "")+url, bundle));
			
		return obj;
	
	}
	
	/** 将设备信息、SystemId、SystemVersion写入json */
	public static void jsonObjDES(JSONObject json){
		// Writes the same seven fields build_api adds to a Bundle, overwriting any existing keys
		// in json; a JSONException is only printed, leaving the fields put so far.
		try {
			json.put("netType", Util.getConnType(UrunApp.mContext));
			json.put("mobileModel", Build.BRAND+","+Build.MODEL);
			json.put("appVersionName", Util.getAppVersionName(UrunApp.mContext));
			json.put("MobileSdkVersion", Build.VERSION.SDK_INT+"");
			json.put("DeviceType", "1");
			json.put("SystemId", Util.getSystemId(UrunApp.mContext));
			json.put("SystemVersion", ApiConfig.servers.substring(0, ApiConfig.servers.length()-1));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
