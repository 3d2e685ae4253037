/*
 * Declares an empty subclass of androidx FileProvider, so it has all of FileProvider's behavior
 * under its own class name.
 */
package com.synodex.xrlive;

import androidx.core.content.FileProvider;

public class QDownloadManagerProvider extends FileProvider {

}
