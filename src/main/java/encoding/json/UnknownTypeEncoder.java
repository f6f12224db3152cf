/*
 * Fallback object encoder that rejects every value: both switch branches throw EncodingException
 * with the value's canonical class name, so kind does not change the outcome.
 */
package encoding.json;

import androidx.annotation.NonNull;

import com.google.firebase.encoders.EncodingException;

import util.writer.ObjectEncoder;
import util.writer.StructuredWriter;

/**
 * Fallback encoder that throws for objects of a type without a registered encoder.
 */
public final class UnknownTypeEncoder implements ObjectEncoder {
	
	public final int kind;
	
	public UnknownTypeEncoder(int kind) {
		this.kind = kind; 
	}

    /**
     * getCanonicalName returns null for anonymous and local classes, so for those the message ends
     * in "null".
     */
    @Override
    public void encode(@NonNull Object object, @NonNull StructuredWriter ctx) {
    	switch(kind) {
    	case 0:
            throw new EncodingException(
                    "Couldn't find encoder for type " + object.getClass().getCanonicalName());
    	
        default:
            throw new EncodingException(
                    "Couldn't find encoder for type " + object.getClass().getCanonicalName());
    	}
    }

}
