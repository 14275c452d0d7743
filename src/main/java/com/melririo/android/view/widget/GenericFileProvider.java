/*
 * Empty FileProvider subclass; all behaviour is inherited from the androidx FileProvider.
 */
package com.melririo.android.view.widget;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
