package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.telraria.smarthome.db.bean.HMessage;

/**
 * Rebuilds HMessage instances from a Parcel. newArray returns an HMessage array of the requested
 * size.
 */
public final class HMessageCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return new HMessage(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return new HMessage[i];
    }
}
