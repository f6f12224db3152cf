package app.alerts

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.util.ThrowableFormatter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.concurrent.Callable
import okhttp3.Call
import okhttp3.Request

class AlertFileDownloader(
    val downloader: OkHttpClientHolder,
    val destDir: File,
    val sourceUrl: URL
) : Callable<File?> {

    /**
     * Downloads to a fixed file name in destDir, so each call overwrites the previous file.
     * Returns null when the response is unsuccessful or has no body. Throws IOException when the
     * directory cannot be made or the transfer fails.
     */
    @Throws(IOException::class)
    override fun call(): File? {
        var result: File? = null

        // If the target directory cannot be created...
        if (!destDir.exists() && !destDir.mkdirs()) {
            // Log the error
            AppLogger.getInstance().error(
                "SingleFileDownloader", "failed to download file at url {}, could not make destination directory: {}",
                sourceUrl, destDir.toString()
            )
            // Throw an Exception
            throw IOException("Could not make destination directory!")
        }

        // Build the destination file path
        val destPath = StringBuilder().append(destDir).append(File.separator).append("EAS_ALERT.wav").toString()

        // Build the HTTP request to fetch the file
        val request: Request = Request.Builder().url(sourceUrl).build()

        // Make the request using the shared OkHttp client
        val httpClient = downloader.client
        val call: Call = httpClient.newCall(request)

        // Try to download the file data...
        try {
            // Try to execute the HTTP request...
            call.execute().use { httpResult ->
                // If the response has a body and the HTTP response code indicates success...
                val body = httpResult.body
                // OkHttp counts codes 200 to 299 as successful. Any other code returns null
                // without an exception.
                if (body != null && httpResult.isSuccessful) {
                    // Open a file stream on the response body
                    val inStream: InputStream = body.byteStream()
                    // Open a target file for output
                    FileOutputStream(destPath).use { outStream ->

                        // Initialize supporting variables
                        val buf = ByteArray(1024)
                        // Copies in 1 KB chunks until read returns -1 at end of stream.
                        var numRead: Int = inStream.read(buf)

                        // While the EOF has not been reached...
                        while (numRead != -1) {
                            // Write said buffer data to the output file
                            outStream.write(buf, 0, numRead)
                            // move to the next chunk of data
                            numRead = inStream.read(buf)
                        }
                    }

                    // If we reach this point, we successfully downloaded the file, so return
                    // the downloaded File
                    result = File(destPath)
                }
            }
        } catch (e: IOException) {
            AppLogger.getInstance().error(
                "SingleFileDownloader",
                "Failed to download file at url {} due to exception {}",
                sourceUrl, e
            )
            AppLogger.getInstance().error("SingleFileDownloader", ThrowableFormatter.format(e))
            // Rethrown after logging so the caller sees the failure instead of a null result.
            throw e
        }

        return result
    }


}
