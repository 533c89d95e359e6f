/*
 * Copies src to dst on whichever thread runs call, returns the destination path, and lets any
 * IOException from the copy propagate.
 */
package ru.talnelia.garage

import ru.talnelia.file.FileUtils
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable

internal class CopyFileCallable(private val src: File,
                                private val dst: File) : Callable<String> {

    @Throws(IOException::class)
    override fun call(): String {
        FileUtils.copyFile(src, dst)
        return dst.path
    }
}
