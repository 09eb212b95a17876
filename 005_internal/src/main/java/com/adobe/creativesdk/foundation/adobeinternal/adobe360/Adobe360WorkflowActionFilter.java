/*
 * Carries the criteria Bundle through parcels and tests actions against it: matches ANDs one check
 * per key, and each check asks whether the action's values overlap the wanted list.
 */
package com.adobe.creativesdk.foundation.adobeinternal.adobe360;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Which workflow actions a caller wants, handed to the action resolver in its intent. The criteria
 * hold string lists under the resolver's keys "types", "subtypes", "inputs" and "outputs"; an action
 * passes when, for every key given, one of its values (its type, its subtype, its input or output
 * types) is in the list. A key that isn't given lets every action pass.
 */
public class Adobe360WorkflowActionFilter implements Parcelable {
    private final Bundle criteria;

    public Adobe360WorkflowActionFilter(Bundle criteria) {
        this.criteria = criteria;
    }

    public boolean matches(Adobe360WorkflowAction action) {
        // The type is compared by its service value, such as "edit", not by the enum name. The
        // subtype defaults to empty, so it passes only a list that also holds the empty string.
        return accepts("types", Collections.singletonList(action.getType().getValue()))
                && accepts("subtypes", Collections.singletonList(action.getSubtype()))
                && accepts("inputs", action.getInputs())
                && accepts("outputs", action.getOutputs());
    }

    /**
     * A key that is present but empty rejects every action, because an empty list is disjoint from
     * anything, and an action with no inputs fails any given "inputs" key. For example, wanted
     * inputs ["image/png"] against action inputs [image/jpeg, image/png] overlap, so the action
     * passes.
     */
    private boolean accepts(String key, List<String> values) {
        ArrayList<String> wanted = criteria.getStringArrayList(key);
        return wanted == null || !Collections.disjoint(wanted, values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(criteria);
    }

    public static final Creator<Adobe360WorkflowActionFilter> CREATOR = new Creator<Adobe360WorkflowActionFilter>() {
        @Override
        public Adobe360WorkflowActionFilter createFromParcel(Parcel source) {
            // readBundle gets this class's loader for unparcelling the Bundle's values, which
            // mirrors writeBundle in writeToParcel.
            return new Adobe360WorkflowActionFilter(source.readBundle(Adobe360WorkflowActionFilter.class.getClassLoader()));
        }

        @Override
        public Adobe360WorkflowActionFilter[] newArray(int size) {
            return new Adobe360WorkflowActionFilter[size];
        }
    };
}
