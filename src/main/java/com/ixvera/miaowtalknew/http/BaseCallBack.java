/*
 * Base callback for HTTP requests. Its constructor records in mType the type argument T that the
 * concrete subclass passed to BaseCallBack. Subclasses handle three outcomes: a transport failure,
 * an error code with a message, and success with a T.
 */
package com.ixvera.miaowtalknew.http;

import com.google.gson.internal.$Gson$Types;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;

public abstract class BaseCallBack<T> {

    public Type mType;

    public BaseCallBack() {
        mType = getSuperclassTypeParameter(getClass());
    }

    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A direct subclass that gives no type argument, or any deeper subclass, sees a plain
        // Class here and yields null.
        if (superclass instanceof Class) {
            return null;
        }
        Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        return $Gson$Types.canonicalize(type);
    }

    public abstract void onFailure(Call call, IOException e);

    public abstract void onError(int code, String msg);

    public abstract void onSuccess(T response);

}
