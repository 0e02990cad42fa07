/*
 * Holds exactly one of two payloads, an int or a boolean, chosen by a tag, and sends it across a
 * Parcel with VINTF stability. Each getter checks the tag first and throws IllegalStateException
 * on a mismatch, so callers should branch on getTag() before reading. writeToParcel writes the tag
 * int and then the payload, and readFromParcel reads them back in that same order, rejecting any
 * tag other than the two known ones.
 */
package android.frameworks.stats;

public final class AnnotationValue implements android.os.Parcelable
{
  // tags for union
  private final static int intValue = 0;
  private final static int boolValue = 1;
  /**
   * _tag is 0 or 1 and tells how _value, a boxed Integer or Boolean, must be cast.
   */
  private int _tag;
  private Object _value;
  @Override public final int getStability() { return android.os.Parcelable.PARCELABLE_STABILITY_VINTF; }
  AnnotationValue(android.os.Parcel _aidl_parcel) {
    readFromParcel(_aidl_parcel);
  }
  private AnnotationValue(int _tag, Object _value) {
    this._tag = _tag;
    this._value = _value;
  }
  public int getTag() {
    return _tag;
  }
  public int getIntValue() {
    _assertTag(intValue);
    // The cast unboxes the stored Integer and cannot fail once _assertTag has confirmed the tag.
    return (int) _value;
  }
  public static AnnotationValue boolValue(boolean _value) {
    return new AnnotationValue(boolValue, _value);
  }
  public boolean getBoolValue() {
    _assertTag(boolValue);
    return (boolean) _value;
  }
  @Override
  public final void writeToParcel(android.os.Parcel _aidl_parcel, int _aidl_flag)
  {
    _aidl_parcel.writeInt(_tag);
    switch (_tag) {
    case intValue:
      _aidl_parcel.writeInt(getIntValue());
      break;
    case boolValue:
      _aidl_parcel.writeBoolean(getBoolValue());
      break;
    }
  }
  public void readFromParcel(android.os.Parcel _aidl_parcel)
  {
    int _aidl_tag = _aidl_parcel.readInt();
    switch (_aidl_tag) {
    case intValue: {
      int _aidl_value;
      _aidl_value = _aidl_parcel.readInt();
      _set(_aidl_tag, _aidl_value);
      return; }
    case boolValue: {
      boolean _aidl_value;
      _aidl_value = _aidl_parcel.readBoolean();
      _set(_aidl_tag, _aidl_value);
      return; }
    }
    // Reached only for an unknown tag; the current tag and value stay as they were because _set
    // was not called.
    throw new IllegalArgumentException("union: unknown tag: " + _aidl_tag);
  }
  @Override
  public int describeContents() {
    // Neither payload holds a file descriptor, so the mask stays 0 for both tags.
    int _mask = 0;
    switch (getTag()) {
    }
    return _mask;
  }
  public static final android.os.Parcelable.Creator<AnnotationValue> CREATOR = new android.os.Parcelable.Creator<AnnotationValue>() {
    @android.annotation.NonNull
    @Override
    public AnnotationValue createFromParcel(android.os.Parcel _aidl_source) {
      return new AnnotationValue(_aidl_source);
    }
    @android.annotation.NonNull
    @Override
    public AnnotationValue[] newArray(int _aidl_size) {
      return new AnnotationValue[_aidl_size];
    }
  };
  private void _assertTag(int tag) {
    if (getTag() != tag) {
      // For example, calling getIntValue on a boolValue union gives "bad access: intValue,
      // boolValue is available."
      throw new IllegalStateException("bad access: " + _tagString(tag) + ", " + _tagString(getTag()) + " is available.");
    }
  }
  private String _tagString(int _tag) {
    switch (_tag) {
    case intValue: return "intValue";
    case boolValue: return "boolValue";
    }
    throw new IllegalStateException("unknown field: " + _tag);
  }
  private void _set(int _tag, Object _value) {
    this._tag = _tag;
    this._value = _value;
  }
}
