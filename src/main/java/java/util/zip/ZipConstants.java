package java.util.zip;

/**
 * The PKZip constants ZipEntry, ZipFile and ZipOutputStream implement, held in Zip. (The host
 * JDK's interface of this name cannot be reached from the library's classes.)
 */
interface ZipConstants extends Zip {
}
