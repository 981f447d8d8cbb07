/*
 * Sets up process-wide services once, in Application.onCreate, before any activity runs. Fresco
 * image loading is configured with buffer memory chunks and native code turned off. SharedUtils
 * local storage is initialized next, and BaseActivity reads it for the Token and Mobile request
 * headers.
 */
package com.evlebex.dlw.mystore_user;

import android.app.Application;

import and.utils.data.file2io2data.SharedUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * 应用入口：初始化图片加载和本地存储
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(this, config);
        SharedUtils.init(this);
    }
}
