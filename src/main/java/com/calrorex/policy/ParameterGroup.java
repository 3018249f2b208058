package com.calrorex.policy;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ordered, unmodifiable list of parameters, with lookup by name through an index built on first
 * use.
 */
public class ParameterGroup implements Iterable<Parameter>, Parcelable {

    /** The default parameter group that contains no parameter. */
    public static final ParameterGroup DEFAULT = new Builder().build();

    public static final Creator<ParameterGroup> CREATOR = new Creator<ParameterGroup>() {

        public ParameterGroup createFromParcel(Parcel in) {
            return new ParameterGroup(in);
        }

        public ParameterGroup[] newArray(int size) {
            return new ParameterGroup[size];
        }
    };

    private List<Parameter> parameters;
    private volatile Map<String, Parameter> parameterMap;

    private ParameterGroup(List<Parameter> parameters) {
        this.parameters = Collections.unmodifiableList(parameters);
    }

    private ParameterGroup(Parcel in) {
        // A null list in the parcel yields an empty group, never a null list.
        parameters = in.createTypedArrayList(Parameter.CREATOR);
        if (parameters == null) {
            parameters = Collections.emptyList();
        }
        parameters = Collections.unmodifiableList(parameters);
    }

    /**
     * Returns the parameter at the specified position in the group.
     *
     * @param index index of the return parameter
     */
    public Parameter get(int index) {
        return parameters.get(index);
    }

    /** @return the number of parameters */
    public int size() {
        return parameters.size();
    }

    /** @return true if the parameter group is empty */
    public boolean isEmpty() {
        return parameters.isEmpty();
    }

    /**
     * @param parameter element whose presence in the group is to be tested
     * @return true if the group contains the specified element
     */
    public boolean contains(Parameter parameter) {
        return parameters.contains(parameter);
    }

    /**
     * Return true if this group contains all of the parameters of the
     * specified collection.
     *
     * @param parameters collection to be checked for containment in this group
     * @return true if this group contains all of the parameters of the
     * specified collection
     */
    public boolean containsAll(Collection<? extends Parameter> parameters) {
        return this.parameters.containsAll(parameters);
    }

    /**
     * Returns the parameter with the specified name if exists.
     *
     * @param parameterName the parameter name
     * @return the matching parameter or null
     */
    public Parameter get(String parameterName) {
        return parameterMap().get(parameterName);
    }

    /**
     * Built on the first lookup by name and published only once filled. If two parameters share a
     * name, the later one in the list is returned.
     */
    private Map<String, Parameter> parameterMap() {
        if (parameterMap == null) {
            synchronized (this) {
                if (parameterMap == null) {
                    Map<String, Parameter> map = new HashMap<>();
                    for (Parameter parameter : parameters) {
                        map.put(parameter.getName(), parameter);
                    }
                    parameterMap = map;
                }
            }
        }
        return parameterMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ParameterGroup that = (ParameterGroup) o;

        // Equality and hash depend on the parameters and their order. The lazy name index plays no
        // part.
        return parameters.equals(that.parameters);
    }

    @Override
    public int hashCode() {
        return parameters.hashCode();
    }

    /**
     * Returns an iterator over the parameters in this group.
     *
     * @return an iterator over the parameters in this group
     */
    public Iterator<Parameter> iterator() {
        return parameters.iterator();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(parameters);
    }

    @Override
    public String toString() {
        return parameters.toString();
    }

    public static class Builder {

        /**
         * Keyed by name, so names stay unique. Iteration keeps first-insertion order.
         */
        private LinkedHashMap<String, Parameter> parameters = new LinkedHashMap<>();

        /**
         * Appends the specified parameter to the parameter group.
         *
         * @param parameter parameter to be appended to this group
         * @throws IllegalArgumentException if the parameter is null
         * @throws IllegalStateException if the parameter which has the same name with
         *                               the parameter passed in has already existed.
         */
        public Builder addParameter(Parameter parameter) {
            if (parameter == null) {
                throw new IllegalArgumentException("Argument parameter is null.");
            }

            // put stores the new parameter before the duplicate check, so after the exception the
            // builder holds it in place of the earlier one.
            if (parameters.put(parameter.getName(), parameter) != null) {
                throw new IllegalStateException("Parameter which name is "
                        + parameter.getName() + " has already been added.");
            }

            return this;
        }

        /**
         * Appends the specified parameter to the parameter group. The parameter will cover
         * the old parameter which has the same name.
         *
         * @param parameter parameter to be appended to this group
         * @throws IllegalArgumentException if the parameter is null
         */
        public Builder setParameter(Parameter parameter) {
            if (parameter == null) {
                throw new IllegalArgumentException("Argument parameter is null.");
            }

            // Replacing a parameter keeps the position where that name was first added.
            parameters.put(parameter.getName(), parameter);

            return this;
        }

        public ParameterGroup build() {
            // Values are copied in insertion order, so later builder changes don't reach the built
            // group.
            return new ParameterGroup(new ArrayList<>(parameters.values()));
        }
    }
}
