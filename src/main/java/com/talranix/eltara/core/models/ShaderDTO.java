/*
 * Holds a vertex and a fragment shader string and converts them to a Parcel through writeToParcel
 * and CREATOR, and to a String-keyed map through toMap. The Parcel constructor reads the two
 * strings in the order writeToParcel writes them, vertex then fragment. The two methods must
 * change together, or the values come back swapped.
 */
package com.talranix.eltara.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.model.MappedModel;

import java.util.HashMap;
import java.util.Map;

@MappedModel
@Keep
public class ShaderDTO implements Parcelable {
    /**
     * toMap writes literal keys equal to FIELD_VERTEX and FIELD_FRAGMENT rather than using these
     * constants.
     */
    public static final String COLLECTION_PATH = "shader";
    public static final String FIELD_VERTEX = "vertex";
    public static final String FIELD_FRAGMENT = "fragment";

    private String vertex;
    private String fragment;

    public static final Creator<ShaderDTO> CREATOR = new Creator<ShaderDTO>() {
        @Override
        public ShaderDTO createFromParcel(Parcel in) {
            return new ShaderDTO(in);
        }

        @Override
        public ShaderDTO[] newArray(int size) {
            return new ShaderDTO[size];
        }
    };
    public ShaderDTO(Parcel in) {
        vertex = in.readString();
        fragment = in.readString();
    }

    public ShaderDTO(String vertex, String fragment) {
        this.vertex = vertex;
        this.fragment = fragment;
    }

    /**
     * Leaves both fields null.
     */
    public ShaderDTO() {

    }

    public String getFragment() {
        return fragment;
    }

    public String getVertex() {
        return vertex;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    public void setVertex(String vertex) {
        this.vertex = vertex;
    }

    /**
     * Null fields are still stored, since HashMap accepts null values, so the map always holds
     * both keys.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("vertex", vertex);
        result.put("fragment", fragment);
        return result;
    }



    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(vertex);
        parcel.writeString(fragment);
    }
    @Override
    public String toString() {
        return "ShaderDTO{"
                +"}";
    }
}
