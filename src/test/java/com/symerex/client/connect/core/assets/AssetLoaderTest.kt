package com.symerex.client.connect.core.assets

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Operator files outside the APK: read as text or JSON, and null when missing or malformed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AssetLoaderTest {

    @get:Rule
    val folder = TemporaryFolder()

    class Topic(@JvmField val pubsub_topic_id: String? = null)

    private val loader get() = AssetLoader(RuntimeEnvironment.getApplication())

    @Test
    fun readsTheOperatorDirectoryFiles() {
        assertEquals("/data/vendor/mobi/chameleon/assets", AssetLoader.getAssetDirectory("chameleon/assets").path)
        val config = folder.newFile("client_config.json").apply { writeText("{\"pubsub_topic_id\":\"t1\"}") }
        assertEquals("{\"pubsub_topic_id\":\"t1\"}", loader.readAsset(config.path))
        assertEquals("t1", loader.readJson(config, Topic::class.java)!!.pubsub_topic_id)
    }

    @Test
    fun missingOrMalformedFilesGiveNull() {
        assertNull(loader.readAsset(folder.root.path + "/absent.json"))
        val broken = folder.newFile("reta_config.json").apply { writeText("{not json") }
        assertNull(loader.readJson(broken, Topic::class.java))
    }
}
