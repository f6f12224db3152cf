/*
 * One class implements many callback interfaces, and its int kind picks the behaviour inside the
 * multi-case methods. accept(Object) logs an error with a message chosen by kind. apply(Object)
 * unwraps track lists or value holders, or tests a cursor for rows. apply(Object, Object) pairs a
 * session model with a bitmap copy, or picks one of two content items by duration. The remaining
 * methods ignore kind and only forward work: row-selection logging, HTTP log lines, decoder lookup
 * and scoring, and image decoding.
 */
package app.dispatch4;

import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;

import common.DeviceInfo;
import common.ListenerList;
import androidx.media3.common.ParserException;
import androidx.media3.exoplayer.image.ImageDecoderException;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.recyclerview.widget.RecyclerView;

import app.media.MediaUrlBuilder;
import app.playback.PlaybackSessionModel;
import format.TrackFormat;
import holder.ValueHolder;
import imaging.BitmapDecoder;
import loader.ImageLoader;
import network.HttpLog;
import playback.PlaybackEvent;
import tracks.TrackList;
import widget.SelectionView;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.internal.Predicate;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.util.Result2;
import com.symerex.client.rest.interceptors.CurlLoggerInterceptor;

import android.database.Cursor;
import android.graphics.Bitmap;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;

public final class DispatchAdapter
        implements BiConsumer, ListenerList.Event, Consumer, Function, CurlLoggerInterceptor.Logger, MediaCodecSelector, ImageLoader.Listener, BiFunction, SelectionView.Listener {
	
    /**
     * Read only by accept(Object), apply(Object) and apply(Object, Object); every other method
     * behaves the same for all kinds.
     */
    public final int kind;

    public DispatchAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(Object e) {
        // The listener events dispatched here need no handling.
    }


    /**
     * Called with a row position and a catchup item: it logs both, clears the item's pager
     * selection and then selects the given index on that pager.
     */
    @Override
    public void accept(Object position, Object row) {
        Integer index = (Integer) position;
        CatchupProgramItem item = (CatchupProgramItem) row;
        AppLogger.get().info("c", "Item selected: item position {}, row {}", index, item);
        item.pager.clearSelection();
        item.pager.onItemSelected(index);
    }


    @Override
    public void log(String msg) {
        HttpLog.log(msg);
    }
    

    /**
     * This constructor and the three below discard every argument except the kind they set: 6, 1,
     * 3, and the given s.
     */
    public DispatchAdapter(PlaybackEvent.Callback callback) {
        this.kind = 6;
    }
    
    public DispatchAdapter(PlaybackEvent.Callback callback, TrackFormat format, int variant) {
        this.kind = 1;
    }


    public DispatchAdapter(PlaybackEvent.Callback callback, int variant) {
        this.kind = 3;
    }
    
    public DispatchAdapter(PlaybackEvent.Callback callback, Object o, int s) {
        this.kind = s;
    }


    /**
     * Passes the flags straight to MediaCodecUtil, so this selector filters and reorders nothing.
     */
    @Override
    public List getDecoderInfos(String mimeType, boolean requiresSecure, boolean requiresTunneling) throws MediaCodecUtil.DecoderQueryException {
    	return MediaCodecUtil.getDecoderInfos(mimeType, requiresSecure, requiresTunneling); 
    }

	/**
	 * Ranks a decoder for raw audio. Names starting with OMX.google or c2.android score 1, the
	 * named MTK raw decoder scores -1 when SDK_INT is below 26, and every other decoder scores 0.
	 * For example, that MTK decoder scores -1 on SDK 25 and 0 on SDK 26.
	 */
	public int rawAudioDecoderScore(Object decoderInfo) {
		String name = ((MediaCodecInfo)decoderInfo).name;
		return !name.startsWith("OMX.google") && !name.startsWith("c2.android")
				? DeviceInfo.SDK_INT < 26 && name.equals("OMX.MTK.AUDIO.DECODER.RAW") ? -1 : 0 : 1;
	}

	/**
	 * A ParserException is rethrown with both the array length and the requested length in the
	 * message; any other IOException is wrapped without a message.
	 */
	public Bitmap decodeImage(int length, byte[] data) throws ImageDecoderException {
		
        try {
    		return BitmapDecoder.decode(length, data);
        }
        catch(ParserException e2) {
        	String msg = "Could not decode image data with BitmapFactory. (data.length = " + 
        			data.length + ", input length = " + length + ")"; 
        	throw new ImageDecoderException(msg, e2); 
        }
        catch(IOException e) {
        	throw new ImageDecoderException(e); 
        }
	}

    /**
     * Kinds 7, 8, 9, 18, 22 and 24 each log their own message and level, and every other kind gets
     * the debug message in default. Kind 22 leaves out the error text, and nothing is rethrown.
     */
    @Override
    public void accept(Object throwable) {
        int kind = this.kind;
        Throwable error = (Throwable) throwable;
    	switch(kind) {
    	
    	default:
            AppLogger.get().debug("v", error + "Error Loading series using MetaData Root ID");
    		break;
    		
    	case 9:
            AppLogger.get().error("b", "Error occurs during loadData() : {}", error);
    		break;
    		
    	case 7:
            AppLogger.get().error("Vending Dialog", "Failed to refresh vending with exception: " + error);
    		break;
    		
        case 8:
            MediaUrlBuilder.logDebug("Error on channel list change: " + error);
    		break;
    		
        case 18:
            AppLogger.get().error("g", "error releasing stream manager: " + error);
    		break;
    		
    	case 22:
            AppLogger.get().debug("e", "Failed to acquire next episode based on user history.");
    		break;
    		
    	case 24:
            AppLogger.get().error("c", "Failed to Load Related Data with exception:" + error);
    		break;
    		
    	
    	}        

    }


    @Override
    public Object apply(Object x) {
        Object result = null;
    	// Only kinds 10 and 21 have their own cases. Every other kind treats x as a Cursor and
    	// returns a Boolean that is true when it has at least one row.
    	switch(kind) {
        
    	case 10:
    		// copyOf takes a snapshot, so later changes to the entries don't show in the result;
    		// Guava rejects null elements with a NullPointerException.
    		result = ImmutableList.copyOf(((TrackList)x).entries);
    		break;
    		
        case 21:
            result = ((ValueHolder)x).value;
        	break;
        	
        default:
            result = ((Cursor)x).getCount() > 0;
        	break;
        		
    	}
    	return result;
   }


    @Override
    public void onPositionChanged(int position) {
    }

    /**
     * Computes width * height / max_height + max_width in int arithmetic, multiplying before
     * dividing. For example, height 3, width 10, max_height 4 and max_width 5 give 30 / 4 = 7,
     * plus 5, which is 12.
     */
    public static int scaleWithOffset(int height, int width, int max_height, int max_width) {
        return (int) width * height  / max_height + max_width;
    }
    
    /**
     * Both chars are boxed as Character; if k0 equals k2, x2 replaces x.
     */
    public static void putCharPair(char x, HashMap p, String k0, char x2, String k2) {
        p.put(k0, x);
        p.put(k2, x2);
    }

    @Override
    public Object apply(Object first, Object second) {
        switch (kind) {
            // On Success, the bitmap is copied with its own config and isMutable false, so the
            // pair holds its own copy; any other result pairs the model with null.
            case 23: {
                PlaybackSessionModel model = (PlaybackSessionModel)first;
                Result2 result = (Result2)second;
                Bitmap bitmap;
                if (result instanceof Result2.Success) {
                    Bitmap source = (Bitmap) ((Result2.Success)result).value;
                    bitmap = source.copy(source.getConfig(), false);
                } else {
                    bitmap = null;
                }
                return new Pair<>(model, bitmap);
            }
            // Picks the shorter item that has a positive duration. b wins when a is null or not
            // positive, or when both are positive and a is longer; otherwise a wins. For example,
            // 120 and 90 give b, 90 and 120 give a, and 0 and 0 give b.
            default: {
                ContentData a = (ContentData)first;
                ContentData b = (ContentData)second;
                return a == null || a.getDuration() <= 0L || b != null && b.getDuration() > 0L && a.getDuration() > b.getDuration()
                        ? b : a;
            }
        }
    }
}
