/*
 * Converts Retrofit response bodies with one shared Gson instance and rejects server answers that
 * carry an error code. responseBodyConverter hands Retrofit a ResponseConverter holding the Gson
 * adapter for the requested type. convert reads the body through that adapter and throws
 * APIException with the bean's message when a ResponseBean's code is not 0.
 */
package com.syvinix.quanxiaworld.widget.gsonConverter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.syvinix.quanxiaworld.bean.ResponseBean;
import com.syvinix.quanxiaworld.service.APIException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 用Gson解析ResponseBean，code不为0时抛出带服务器提示的APIException
 */
public class CustomGsonConverterFactory extends Converter.Factory {

    /**
     * Created once in create and shared by every converter this factory returns.
     */
    private final Gson gson;

    private CustomGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static CustomGsonConverterFactory create() {
        return new CustomGsonConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Every type is accepted and none is declined. Retrofit uses the first factory that
        // returns a converter, so later converter factories never see response bodies.
        return new ResponseConverter<>(gson.getAdapter(TypeToken.get(type)));
    }

    private static class ResponseConverter<T> implements Converter<ResponseBody, T> {
        private final TypeAdapter<T> adapter;

        ResponseConverter(TypeAdapter<T> adapter) {
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            try {
                // The adapter reads straight from the body's character stream, so the whole JSON
                // is parsed before the code is checked.
                T result = adapter.fromJson(value.charStream());
                // Only ResponseBean results are checked; other types pass through unchanged. A
                // null result fails instanceof and is returned as is.
                if (result instanceof ResponseBean && ((ResponseBean) result).getCode() != 0) {
                    throw new APIException(((ResponseBean) result).getMsg());
                }
                return result;
            } finally {
                // Closing in finally releases the body even when parsing fails or APIException is
                // thrown.
                value.close();
            }
        }
    }
}
