/*
 * A Runnable holding four untyped slots and an int kind; run() casts the slots according to the
 * kind. Kind 0 passes them to a static BufferedDiskCache call. Kind 1 unpacks a Pair in the
 * context slot into an Int and a second value, then passes those and the other two slots to a call
 * on the target's outer instance. Kind 2 sizes an image view to a loaded image, and any other kind
 * applies a card layout spec to a card view. The slot types must match the kind, or a
 * ClassCastException is thrown when run() executes.
 */
package app.image

import R0.l_2
import R0.m_2
import android.content.Context
import android.util.Pair
import androidx.media3.exoplayer.U_2
import androidx.media3.exoplayer.source.h_2
import com.facebook.cache.common.CacheKey
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.cache.BufferedDiskCache
import com.facebook.imagepipeline.image.EncodedImage
import com.facebook.imagepipeline.image.ImageInfo
import com.symerex.client.connect.tv.hpt.ui.ImageItemPresenter
import com.symerex.client.connect.tv.presenters.DraweeCardView
import app.tv.filter.CardAnimation
import app.tv.filter.CardLayoutSpec

class DelayedImageTask(
    private val mTarget: Any?,
    private val mContext: Any?,
    private val mCacheKey: Any?,
    private val mEncodedImage: Any?,
    private val mType: Int
) : Runnable {
    override fun run() {
        when (mType) {
            0 -> BufferedDiskCache.c(
                mTarget,
                mContext as BufferedDiskCache?,
                mCacheKey as CacheKey?,
                mEncodedImage as EncodedImage?
            )

            1 -> {
                (mTarget as U_2.a_2)
                    .`this$0`.h.o(
                        (mContext as Pair<*, *>)
                            .first as kotlin.Int,
                        (mContext as Pair<*, *>)
                            .second as h_2.b_2?,
                        mCacheKey as l_2?,
                        mEncodedImage as m_2?
                    )
            }

            2 -> {
                // In kind 2 the slots are reused: the target holds the image info, the context
                // holds a Context, the cache key holds the view and the encoded image holds the
                // view holder.
                val image = mCacheKey as SimpleDraweeView
                val holder = mEncodedImage as ImageItemPresenter.ViewHolder
                val info = mTarget as ImageInfo?
                if (info != null) {
                    val imageWidth: Int = info.width
                    val height = (mContext as Context).resources.getDimension(R.dimen.card_height)
                    val params = image.layoutParams
                    // The width is capped by the container, while the height always comes from the
                    // card_height dimension. For example, an image 600 wide in a container 400
                    // wide gets width 400.
                    params.width = Math.min(holder.container.width, imageWidth)
                    params.height = height.toInt()
                    image.layoutParams = params
                    // The placeholder is swapped for the content only after the new layout params
                    // are in place.
                    holder.placeholder.visibility = android.view.View.GONE
                    holder.content.visibility = android.view.View.VISIBLE
                }
            }

            else -> {
                val item = mTarget as CardLayoutSpec
                // Once the animation has started, the sizes are left alone and the loading view is
                // not touched.
                if ((mContext as CardAnimation).hasStarted()) return
                (mCacheKey as DraweeCardView).setImageSize(
                    item.imageWidth,
                    item.imageHeight
                )
                (mEncodedImage as DraweeCardView).setCardSize(
                    item.cardWidth,
                    item.cardHeight
                )
                // This is the same object already cast above, so the val is smart-cast to
                // DraweeCardView.
                val drawCard = mEncodedImage
                val view = drawCard.loadingView
                // The loading view is hidden only when it exists and keepLoadingView is false.
                if (view != null && !drawCard.keepLoadingView) {
                    view.visibility = android.view.View.GONE
                }
            }
        }
    }
}
