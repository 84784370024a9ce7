/*
 * Downloads one image on an AsyncTask worker thread and saves it as the fixed welcome image file
 * in the splush directory. doInBackground fetches the URL with an HTTP GET. It returns "yes" after
 * a 200 response has been copied to disk, "no" for any other status and "" when an I/O error is
 * caught. onPostExecute runs on the UI thread and sends the Handler GET_IMAGE_SUCESS only for
 * "yes".
 */
package com.evrotia.bookv4.common;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class ImageDownLoadUtil extends AsyncTask<Void, Void, String> {
	
	public final static int GET_IMAGE_SUCESS = 1000;
	
	public final static int GET_IMAGE_FAILED = 2000;
	
	private String url;
	/** 储存路径 */
	private String savePath = AppConfig.SDPATH+"splush"+File.separator;
	/**
	 * Every successful download overwrites this same path.
	 */
	public final static String WELCOME_SPLUSH = AppConfig.SDPATH+"splush"+File.separator+"welcome"+".jpg";
	private Handler handler;
	
	
	public ImageDownLoadUtil(String url,Handler handler) {
		this.url = url;
		this.handler = handler;
	}
	
	private HttpClient httpClient;
	private HttpGet httpGet;
	

	
	@Override
	protected String doInBackground(Void... params) {
		// Stays "" when an exception is caught, which onPostExecute treats like a failed status.
		String message = "";
		httpClient = getHttpClient();
		httpGet = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// A non-200 status leaves any existing image file untouched and gives "no".
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
 				//获取网络连接中的图片输入流
				InputStream inputStream = httpResponse.getEntity().getContent();
				//图片存储目录不存在时创建
				File file = new File(savePath);
				if(!file.exists()){
					file.mkdirs();
				}
				File welcomFile = new File(WELCOME_SPLUSH);
				if(!welcomFile.exists()){
					welcomFile.createNewFile();
				}
				//创建图片存储文件输出流
				FileOutputStream outputStream = new FileOutputStream(welcomFile);
				try {
				byte []b = new byte[1024];
		        // Copies blocks of up to 1024 bytes, writing only the bytes each read returns,
		        // while at least that many bytes are reported available. The second loop then
		        // drains the rest byte by byte until end of stream.
		        while (inputStream.available() >= 1024)
		        //循环读取写入,每次1024字节
		        {
		                 int len = inputStream.read(b);
		                 if (len > 0) {
		                     outputStream.write(b, 0, len);
		                 }
		        }
		        //读取余下的字节
		        int temp;
		        while ((temp=inputStream.read()) != -1)
		        {
		                 outputStream.write(temp);
		        }
				} finally {
		        // The nested finally closes the output stream even if closing the input stream
		        // throws.
		        try {
		            inputStream.close();
		        } finally {
		            outputStream.close();
		        }
				}
				message =  "yes";
			}else {
				message = "no";
			}
		} catch (ConnectException e) {
			e.printStackTrace();
			System.out.println("网络不可达--->" + e.toString());
	    } catch (ConnectTimeoutException e) {
			e.printStackTrace();
			System.out.println("请求连接超时" + "---->" + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("IOException---->"+e.toString());
		} finally {
			// Runs on every path: aborts the request and shuts down the connection manager, which
			// releases its connections.
			httpGet.abort();
			httpClient.getConnectionManager().shutdown();
		}
		
		return message;
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A "no" or "" result sends no message to the Handler.
		if (result.equals("yes" )) {
			handler.sendEmptyMessage(GET_IMAGE_SUCESS);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	
	public HttpClient getHttpClient() {
		// Builds the client on first use, with 8000 ms connect and socket timeouts and only the
		// http scheme on port 80 registered.
		if (httpClient == null) {
			BasicHttpParams params = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(params , 8000);
			HttpConnectionParams.setSoTimeout(params, 8000);
			HttpProtocolParams.setContentCharset(params, "UTF-8"); // 设置编码
			SchemeRegistry schreg = new SchemeRegistry();
			schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(
					params, schreg);
			httpClient = new DefaultHttpClient(ccm, params);
		}
		return httpClient;
	}
	

}
