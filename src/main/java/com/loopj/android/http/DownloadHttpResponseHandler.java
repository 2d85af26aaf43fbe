/*
 * Streams an HTTP response body into a destination file and reports progress, success and failure.
 * Reports go through the inherited message callbacks and, when one is set, through an OldCallBack
 * posted to the main thread. sendResponseMessage checks the Content-Type header count and the
 * status, recreates the file, then copies the entity in 8192-byte chunks. It checks the volatile
 * flag before each write, so another thread can stop the download. Progress is reported only when
 * the whole-number percentage changes, and success is sent only if the flag is still set after the
 * copy.
 */
package com.loopj.android.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

/**
 * 网络下载的Handler
 * @fileName DownloadHttpResponseHandler.java
 *
 */
public class DownloadHttpResponseHandler extends AsyncHttpResponseHandler {

	private File mDestFile;
	/**
	 * Last percentage reported, used to skip updates while the percentage stays the same.
	 */
	private long mProgress;

	private Object tag;
	/**
	 * Cleared from another thread to stop the copy loop; volatile so the loop sees the change
	 * without locking.
	 */
	private volatile boolean flag = true;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	
	public DownloadHttpResponseHandler(File file) {
		super();
		this.mDestFile = file;
	}
	
	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Passing true keeps the download running and false stops it, the same as setFlag.
	 */
	public void stopDownload(boolean flag){
		this.flag = flag;
	}
	
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	@Override
	void sendResponseMessage(HttpResponse response) {
		
		StatusLine status = response.getStatusLine();
		Header[] contentTypeHeaders = response.getHeaders("Content-Type");
		byte[] responseBody = null;
		
		// Responses with zero or several Content-Type headers fail before the status is checked.
		if (contentTypeHeaders.length != 1) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(),
					"None, or more than one, Content-Type Header found!"),
					responseBody);
			return;
		}
		
		// Error statuses are rejected before the file is touched, so the destination keeps its
		// previous content on an error response.
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(),
					status.getReasonPhrase()), responseBody);
			return;
		}
		
		BufferedOutputStream bos = null;
		try {
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				sendFailureMessage(new Throwable("没有获取到数据流"),
						(byte[]) null);
				return;
			}
			
			//创建文件夹
			File dirFile = mDestFile.getParentFile();
			if(!dirFile.exists()){
				dirFile.mkdirs();
			}
			
			//创建文件
			if(!mDestFile.exists()){
				// An existing file is deleted and recreated, so each download starts from an empty
				// file.
				mDestFile.createNewFile();
			}else{
				mDestFile.delete();
				mDestFile.createNewFile();
			}
			
			BufferedInputStream bis = new BufferedInputStream(
					entity.getContent());

			byte[] buf = new byte[8192];
			int len = -1;

			bos = new BufferedOutputStream(new FileOutputStream(
					mDestFile));
			
			while ((len = bis.read(buf)) != -1) {
				
				//当用户取消下载时
				if(!isFlag()){
					// The loop breaks and leaves a partial file; the success branch below is
					// skipped because the flag is still false.
					sendFailureMessage(new Throwable("终止下载"), "用户终止下载");
					break;
				}
					
				bos.write(buf, 0, len);
				bos.flush();
				
				//获取下载进度
				final long totalSize = entity.getContentLength();
				// The file's length on disk matches the bytes written because each chunk is
				// flushed just before.
				final long currentSize = mDestFile.length();
				// Integer percentage: 5000 of 20000 bytes gives 100*5000/20000 = 25.
				long progress = 100 * currentSize / totalSize;
				if (mProgress != progress) {
					// on the main thread, like the other callbacks: listeners update the screen
					mMainHandler.post(new Runnable() {
						public void run() {
							onProgressUpdate(totalSize, currentSize);
						}
					});
					mProgress = progress;
				}
				
			}
		} catch (IOException e) {
			e.printStackTrace();
			
			sendFailureMessage(e, (byte[]) null);
			// Returning here skips the success branch, so a failed download never also reports
			// success.
			return;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(isFlag()){
            if(mOldCallBack != null){
                final OldCallBack cb = mOldCallBack;
                final int code = status.getStatusCode();
                final String path = mDestFile.getPath();
                // The values are copied into finals so the posted runnable can use them on the
                // main thread.
                mMainHandler.post(new Runnable() {
                    public void run() {
                        cb.onSuccess(code, path);
                    }
                });
            }
		    sendSuccessMessage(status.getStatusCode(), mDestFile.getPath());
		    
		}
	}
	
	/**
	 * 实时更新进度的接口，开发者可重写此函数
	 * @param totalSize 总的大小
	 * @param currentSize 当前大小
	 */
	public void onProgressUpdate(long totalSize, long currentSize){
	    if(mOldCallBack != null){
	        mOldCallBack.onProgressUpdate(totalSize, currentSize);
	    }
	}
	
    @Override
    protected void sendFailureMessage(Throwable e, String responseBody) {
        
        if(mOldCallBack != null){
            final OldCallBack cb = mOldCallBack;
            final Throwable err = e;
            final String msg = responseBody;
            mMainHandler.post(new Runnable() {
                public void run() {
                    cb.onFailure(err, msg);
                }
            });
        }
        // After posting to the OldCallBack, the same error and body also go through the inherited
        // message path.
        sendMessage(obtainMessage(1, new Object[] { e, responseBody }));        
        
    }
    
    @Override
    protected void sendFailureMessage(Throwable e, byte[] responseBody) {
        
        if(mOldCallBack != null){
            final OldCallBack cb = mOldCallBack;
            final Throwable err = e;
            // A byte body becomes a String in the platform default charset; a null body stays
            // null.
            final String msg = responseBody == null ? null : new String(responseBody);
            mMainHandler.post(new Runnable() {
                public void run() {
                    cb.onFailure(err, msg);
                }
            });
        }
        sendMessage(obtainMessage(1, new Object[] { e, responseBody }));
    }
    
    
    /**
     * Optional; when null, only the inherited messages report results.
     */
    private OldCallBack mOldCallBack = null;
    
    public OldCallBack getmOldCallBack() {
        return mOldCallBack;
    }

    public void setmOldCallBack(OldCallBack mOldCallBack) {
        this.mOldCallBack = mOldCallBack;
    }

    /**
     * This class calls each of these methods from a runnable posted to the main looper.
     */
    public interface OldCallBack {
        void onSuccess(int statusCode, String path);

        void onFailure(Throwable error, String message);
        
        void onProgressUpdate(long totalSize, long currentSize);
    }

}
