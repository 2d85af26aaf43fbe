/*
 * Copies an image source into the caller's output stream and returns the time until which the copy
 * may be cached, or -1 on any failure. The uri prefix picks the source: a path starting with "/"
 * is read from the local file system, "assets/" from the app's bundled assets, and anything else
 * is opened as a URL connection with the inherited timeouts.
 */
package com.lidroid.xutils.bitmap.download;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ShowGifDownloader extends Downloader
{

    @Override
    public long downloadToStream(String uri, OutputStream outputStream,
            BitmapUtils.BitmapLoadTask<?> task)
    {
        long result = -1;
        long totalSize = 0;
        BufferedInputStream bis = null;

        try
        {
            if (uri.startsWith("/"))
            {
                FileInputStream fileInputStream = new FileInputStream(uri);
                
                totalSize = fileInputStream.available();
                bis = new BufferedInputStream(fileInputStream);
                // Local files expire the inherited default expiry from now.
                result = System.currentTimeMillis() + getDefaultExpiry();
            } else if (uri.startsWith("assets/"))
            {
                // The seven-character "assets/" prefix is stripped, so "assets/a.gif" opens the
                // asset "a.gif".
                InputStream assetsInputStream = getContext().getAssets().open(
                        uri.substring(7, uri.length()));
                totalSize = assetsInputStream.available();
                bis = new BufferedInputStream(assetsInputStream);
                // Bundled assets never expire, since Long.MAX_VALUE is returned.
                result = Long.MAX_VALUE;
            } else
            {
                URLConnection urlConnection = new URL(uri).openConnection();
                urlConnection.setConnectTimeout(getDefaultConnectTimeout());
                urlConnection.setReadTimeout(getDefaultReadTimeout());
                BufferedInputStream bufferedInputStream = new BufferedInputStream(
                        urlConnection.getInputStream());

                result = urlConnection.getExpiration();
                // An expiration already in the past, including 0 when the server sends none, is
                // replaced with now plus the default expiry.
                result = result < System.currentTimeMillis() ? System.currentTimeMillis()
                        + getDefaultExpiry() : result;
                long size = urlConnection.getContentLength();
                totalSize = size;
                bis = bufferedInputStream;
            }

            long current = 0;
            byte[] buffer = new byte[4096];
            int len;

            BufferedOutputStream bos = new BufferedOutputStream(outputStream);
            while ((len = bis.read(buffer)) != -1)
            {
                bos.write(buffer, 0, len);
                current += len;
            }
            // Flushing pushes the buffered bytes into the caller's stream, which is not closed
            // here.
            bos.flush();

        } catch (Throwable e)
        {
            // Any error, such as a missing file or asset, yields -1, so callers can tell failure
            // from an expiry time.
            result = -1;
            LogUtils.e(e.getMessage(), e);
        } finally
        {
            // Only the input side is closed; outputStream stays owned by the caller.
            IOUtils.closeQuietly(bis);
        }
        return result;
    }
}
