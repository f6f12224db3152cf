/*
 * Opens a classpath resource as a stream, read through a URL connection with caching turned off on
 * that connection.
 */
package app.resource

import java.io.InputStream
import java.net.URL
import java.net.URLConnection

class ResourceLoader {
    companion object {
        @JvmStatic
        fun openResource(path: String): InputStream? {
            // Falls back to the system class loader when this class has none
            val classLoader: ClassLoader = ResourceLoader::class.java.classLoader
                ?: return ClassLoader.getSystemResourceAsStream(path)
            // Returns null when the resource is not found; the caller owns and must close any
            // stream returned.
            val url: URL = classLoader.getResource(path) ?: return null
            val urlConnection: URLConnection = url.openConnection()
            urlConnection.setUseCaches(false)
            return urlConnection.getInputStream()
        }
    }
}
