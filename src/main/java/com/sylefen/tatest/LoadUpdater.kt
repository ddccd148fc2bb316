/*
 * Updates a target load tree (fullPathToLoad) from a source tree (poswebDataPath); each tree holds
 * default/i and default/f folders and a ta.db app table. updateLoad reads an app-to-letter map
 * from each tree's ta.db and fixes a final letter for each source app. It then deletes target
 * files that belong to apps missing from the source, and copies source files into the target with
 * their first character remapped. Privconf files are not copied; their text is put in front of the
 * matching config file, and ta.db's prefix column is rewritten last. The maps, usedPrefixes,
 * configs and privconfs are shared state filled in this order, so the private steps only work when
 * run through updateLoad.
 */
package com.sylefen.tatest

import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

class LoadUpdater(private val fileAccess: FileAccess, private val logInterface: LogInterface) {
    private val masker = Masker()
    /**
     * Maps each app name to its masked config file name, as returned by masker.maskFile with the
     * app's source letter.
     */
    private val configs = LinkedHashMap<String, String>()
    /**
     * Maps each app name to its privconf entry; copyNewLoad fills the lines before
     * mergePrivConfAndConfigIni reads them.
     */
    private val privconfs = LinkedHashMap<String, PrivConf>()

    private var oldAppMap = mapOf<String, Char>()
    private var newAppMap = mapOf<String, Char>()
    /**
     * Maps each app name to a pair: (letter in the source tree, letter used in the target tree).
     */
    private var finalAppMap = mapOf<String, Pair<Char, Char>>()

    /**
     * Letters already taken in the target: every old app letter plus each letter handed to a new
     * app.
     */
    private val usedPrefixes = ArrayList<Char>()

    var fullPathToLoad = ""
        set(value) {
            // Drops a trailing separator plus "default", so "load/default" is stored as "load" on
            // a '/' system; later paths add default back.
            field = value.removeSuffix(buildPathWithSeparator("", "default"))
        }

    var poswebDataPath = ""

    // No name for the TA database appears in the code; "ta.db" follows its name and the engine's "func.db"
    private val taDbName = "ta.db"

    private val fileSeparator = File.separator

    /**
     * Returns false without touching any file when either path is empty, and true otherwise. The
     * target ta.db is read with File, so if it is missing this throws FileNotFoundException.
     */
    @Throws(java.io.FileNotFoundException::class)
    fun updateLoad() : Boolean {
        if (fullPathToLoad == "" || poswebDataPath == "") {
            logInterface.logError("Please configure paths!!")
            return false
        }


        // Every old app starts as a removal candidate and its letter is reserved; apps found again
        // in the source are taken back out below.
        val prefixesToBeRemoved = LinkedHashMap<String, Char>()
        oldAppMap = getAppPrefixes(fullPathToLoad, false)

        for (entry in oldAppMap) {
            usedPrefixes.add(entry.value)
            prefixesToBeRemoved[entry.key] = entry.value
        }

        newAppMap = getAppPrefixes(poswebDataPath, true)

        for (entry in newAppMap) {
            prefixesToBeRemoved.remove(entry.key)
        }

        // Runs after usedPrefixes holds every old letter, so a new app never gets a letter that is
        // already taken in the target.
        finalAppMap = resolvePrefixConflicts()

        // Deleting before copying means only files already in the target are checked against the
        // removed letters.
        deleteDeprecatedFiles("i", prefixesToBeRemoved)
        deleteDeprecatedFiles("f", prefixesToBeRemoved)
        // Must run before copyNewLoad, because copyNewLoad("i") recognises privconf files by the
        // names stored here.
        getPrivconfAndConfigNames()
        copyNewLoad()
        return true
    }

    /**
     * Removes each file in the target folder whose first character is the letter of an app that
     * has no entry in the source ta.db.
     */
    private fun deleteDeprecatedFiles(folder: String, prefixesToBeRemoved: Map<String, Char>) {
        val path = buildPathWithSeparator(fullPathToLoad, "default", folder)
        val fileList = File(path).list() ?: arrayOf()

        for (file in fileList) {
            if (prefixesToBeRemoved.values.contains(file[0])) {
                val fileToErase = File("$path/$file")

                if (fileToErase.exists())
                    fileToErase.delete()
            }
        }
    }

    /**
     * Runs after copyNewLoad("i"), so the config file read here is the copy already renamed to its
     * final letter. substring(1) drops the masked name's first character, and the app's target
     * letter takes its place.
     */
    private fun mergePrivConfAndConfigIni() {
        for (config in configs) {
            val maskedConfigName = finalAppMap[config.key]?.second.toString() + config.value.substring(1)
            val path = buildPathWithSeparator(fullPathToLoad, "default", "i", maskedConfigName)
            val file = File(path)
            val configContent = ArrayList<String>()
            if (file.exists()) {
                configContent.addAll(file.readLines())
            }
            // The file is rewritten with the app's non-empty privconf lines first, then the
            // previous config lines, each ending in "\n".
            file.delete()
            val fos = FileOutputStream(file)

            val privConf = privconfs[config.key]

            privConf?.lines?.forEach {
                if (it.isNotEmpty()) {
                    fos.channel.write(ByteBuffer.wrap((it + "\n").toByteArray()))
                }
            }

            configContent.forEach {
                fos.channel.write(ByteBuffer.wrap((it + "\n").toByteArray()))
            }

            fos.close()
        }
    }

    /**
     * Each privconf starts with one empty line; the merge skips it because it writes only
     * non-empty lines.
     */
    private fun getPrivconfAndConfigNames() {
        for (app in newAppMap.entries) {
            configs[app.key] = masker.maskFile("config.ini", app.value, app.key)
            val privConfName = masker.maskFile("privconf.ini", app.value, app.key)
            privconfs[app.key] = PrivConf(privConfName, arrayListOf(""))
        }
    }

    private fun copyNewLoad() {
        copyNewLoad("i")
        copyNewLoad("f")
        mergePrivConfAndConfigIni()
        fixApplicationPrefixes()
    }

    /**
     * Creating a missing file lets readLines succeed; the file then ends up holding just "\n".
     */
    private fun fixApplicationPrefixes() {
        val filePath = buildPathWithSeparator(fullPathToLoad, "default", "i", taDbName)
        val file = File(filePath)
        val fixedContent = ArrayList<String>()
        if (!file.exists()) {
            file.createNewFile()
        }

        // Lines without ';' are dropped. Field 9 holds the prefix, so a line needs at least ten
        // fields and a non-empty field 9, or indexing throws. With 14 fields this is the same
        // letter that getAppPrefixes reads.
        file.readLines().forEach { line ->
            if (line.contains(";")) {
                val prefixPosition = 9
                val splitLine = line.split(*charArrayOf(';')).toMutableList()
                val app = splitLine[0]
                val prefix = splitLine[prefixPosition][0]

                // When the letter already matches, the whole field is kept as it is; otherwise it
                // is replaced by the single target letter.
                if (finalAppMap[app]?.second != prefix) {
                    splitLine[prefixPosition] = finalAppMap[app]?.second.toString()
                }

                fixedContent.add(splitLine.joinToString(";"))
            }
        }

        file.writeText(fixedContent.joinToString("\n")+ "\n")
    }

    /**
     * Source entries come through fileAccess and target writes go through java.io. In folder "i",
     * a file named like a privconf is parsed into that PrivConf's lines and not copied. Every
     * other file is written to the target under getFinalName, overwriting any file with that name.
     */
    private fun copyNewLoad(folder:String) {
        val srcPath = buildPathWithSeparator(poswebDataPath, "default", folder)
        val fileList = fileAccess.listDirectoryContent(srcPath)

        val destPath = buildPathWithSeparator(fullPathToLoad, "default", folder)

        for(fileName in fileList) {
            // An entry that cannot be opened (a null stream) is skipped.
            val file = fileAccess.open("$srcPath${File.separator}$fileName") ?: continue
            var canCopy = true
            var name = fileName
            if (folder == "i") {
                for (privconf in privconfs) {

                    if (privconf.value.maskedName == name) {
                        canCopy = false
                        privconf.value.lines.addAll(replaceSpecialChars(file.readBytes()))
                    }
                }
            }
            if (canCopy) {
                name = getFinalName(fileName)
                val filePath = buildPathWithSeparator(destPath, name)
                val destFile = FileOutputStream(File(filePath))
                file.copyTo(destFile)
                destFile.close()
            }
            file.close()
        }
    }

    /**
     * Splits raw privconf bytes into lines. NUL bytes become the 0x1D separator before UTF-8
     * decoding. Empty pieces, and pieces starting with U+FFFD (left by undecodable bytes), are
     * dropped; spaces become %20 and newlines are removed. Example: bytes "a b", 0, "c\n" give
     * ["a%20b", "c"].
     */
    private fun replaceSpecialChars(byteArray: ByteArray) : Collection<String> {
        var parsedByteArray = byteArray.toMutableList()
        val lineSplitter = '\u001D'

        for(i in 0 until parsedByteArray.size) {
            if (parsedByteArray[i] == 0.toByte()) {
                parsedByteArray[i] = lineSplitter.toByte()
            }
        }


        val list = String(parsedByteArray.toByteArray(), Charsets.UTF_8).split(lineSplitter).toMutableList()

        list.removeAll { it.isNotEmpty() && it[0] == '\uFFFD' || it.isEmpty() }

        for (i in 0 until list.size) {
            list[i] = list[i].replace(" ", "%20").replace("\n", "")
        }

        return list
    }

    /**
     * Replaces the first character when it equals an app's source letter; when several apps match,
     * the last one in finalAppMap wins. Example: an app mapped from 'b' to 'c' turns "bdata" into
     * "cdata"; names with no matching letter are kept.
     */
    private fun getFinalName(name: String) : String {
        var ret = name
        for (app in finalAppMap) {
            if (app.value.first == name[0]) {
                ret = app.value.second.toString() + name.substring(1)
            }
        }
        return ret
    }

    /**
     * Apps present in both trees keep their old target letter, and an old letter of '0' leaves the
     * app out of the map. An app new to the target gets the first free letter from its own source
     * letter onward, and that letter is then reserved.
     */
    private fun resolvePrefixConflicts() : Map<String, Pair<Char, Char>> {
        val conflictingMap = LinkedHashMap<String, Pair<Char, Char>>()

        for (app in newAppMap) {
            if (oldAppMap.containsKey(app.key)) {
                val newLetter = oldAppMap[app.key] ?: '0'
                if (newLetter != '0') conflictingMap[app.key] = Pair(app.value, newLetter)
            } else {
                val newPrefix = getFirstAvailablePrefix(app.value)

                conflictingMap[app.key] = Pair(app.value, newPrefix)
                usedPrefixes.add(newPrefix)
            }
        }
        return conflictingMap
    }

    /**
     * Counts upward from the app's own letter while that letter is taken, stepping over 's' and
     * 'p' after an increment and throwing once past 'z'. Example: with 'o' and 'q' used, 'o' goes
     * to 'p', which is skipped to 'q', then 'r'. A starting letter of 's' or 'p' is returned if it
     * is free.
     */
    private fun getFirstAvailablePrefix(value: Char): Char {
        var prefix = value
        while (usedPrefixes.contains(prefix)) {
            prefix++
            if (prefix == 's' || prefix == 'p') {
                prefix++
            }
            if (prefix > 'z') {
                throw java.lang.Exception("No available prefix!!")
            }
        }
        return prefix
    }

    /**
     * The source ta.db is read through fileAccess, and a null stream gives an empty map; the
     * target one is read with File. A later line for the same app overwrites an earlier one.
     */
    private fun getAppPrefixes(path:String, getFromAssets: Boolean) : Map<String, Char> {
        val filePath = buildPathWithSeparator(path, "default", "i", taDbName)

        val map = LinkedHashMap<String, Char>()
        val fileLines = ArrayList<String>()
        if (!getFromAssets) {
            fileLines.addAll(File(filePath).readLines())
        } else {
            val file = fileAccess.open(filePath)
            file?.let {
                fileLines.addAll(String(file.readBytes(), Charsets.UTF_8).split(*charArrayOf('\n')))
                file.close()
            }
        }

        for (line in fileLines) {
            if (line.isNotEmpty()) {
                var semiColonCount = 0
                // A non-empty line without ';' makes this substring throw.
                val appName = line.substring(0, line.indexOf(";"))
                // The app letter is the character just before the fourth semicolon from the end
                var appLetterIndex = line.length - 1
                // The index drops by one on each step and ends one below that semicolon. Example:
                // "A;k;1;2;3;4" has it at index 3, giving 'k' at index 2. With fewer than four
                // semicolons the index ends at -1 and the lookup throws.
                for (i in line.length - 1 downTo 0) {
                    appLetterIndex--
                    if (line[i] == ';' && semiColonCount < 4) {
                        semiColonCount++
                    }
                    if (semiColonCount == 4) {
                        break
                    }
                }
                map[appName] = line[appLetterIndex]
            }
        }
        return map
    }

    /**
     * Adds the platform separator before each part: ("x", "default", "i") gives "x/default/i" on
     * '/' systems, and an empty root gives a leading separator.
     */
    private fun buildPathWithSeparator(root:String, vararg strings: String) : String {
        var stringBuffer = StringBuffer(root)

        for (str in strings) {
            stringBuffer.append(fileSeparator+str)
        }

        return stringBuffer.toString()
    }
}
