package com.yc.klct.utils;

import androidx.core.content.FileProvider;

/**
 * The app's FileProvider; its class name is the authority (ShareHelper shares the poster through it).
 */
public class AppFileProvider extends FileProvider {
}
