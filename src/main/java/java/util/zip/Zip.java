package java.util.zip;

interface Zip {
// PKZip file format constants
int SIG_LOCAL_HDR   = 0x04034b50;
int SIG_TRAILER     = 0x08074b50;
int SIG_DIR_ENTRY   = 0x02014b50;
int SIG_END_OF_DIR  = 0x06054b50;

// Format of local file and central directory entry headers.
int LOCAL_ENTRY_SIZE = 26;
/**
 * Sizes exclude the 4-byte signature: the local header's 26 bytes end after EXTRA, and
 * ENTRY_OFFSET + 4 = 40 ends a directory entry.
 */
int DIR_ENTRY_SIZE   = 40;

/**
 * Offsets count from VERSION; both record kinds share them through EXTRA.
 */
int VERSION              = 0;
int GPBF                 = VERSION + 2;
int METHOD               = GPBF + 2;
int TIME                 = METHOD + 2;
int DATE                 = TIME + 2;
int CRC                  = DATE + 2;
int COMP_SIZE            = CRC + 4;
int SIZE                 = COMP_SIZE + 4;
int NAME                 = SIZE + 4;
int EXTRA                = NAME + 2;
int COMMENT              = EXTRA + 2;
int DISK_NUMBER          = COMMENT + 2;
int INT_ATTRIBS          = DISK_NUMBER + 2;
int EXT_ATTRIBS          = INT_ATTRIBS + 2;
int ENTRY_OFFSET         = EXT_ATTRIBS + 4;

// Format of data trailer, which follows compressed file data.
int TRAILER_SIZE        = 12;    // bytes after compressed data
/**
 * Three 4-byte fields: CRC, compressed size, size.
 */
int TR_CRC              = 0;
int TR_COMP_SIZE        = TR_CRC + 4;
int TR_SIZE             = TR_COMP_SIZE + 4;

// Format of the end of central directory record.
int END_DIR_SIZE         = 18;
/**
 * END_DIR_SIZE 18 ends after the 2-byte comment length at FILE_COMMENT (offset 16).
 */
int DISK_NUMBERS         = 0;
int DISK_N_ENTRIES       = DISK_NUMBERS + 4;
int TOTAL_N_ENTRIES      = DISK_N_ENTRIES + 2;
int CENTRAL_DIR_LENGTH   = TOTAL_N_ENTRIES + 2;
int CENTRAL_DIR_OFFSET   = CENTRAL_DIR_LENGTH + 4;
int FILE_COMMENT         = CENTRAL_DIR_OFFSET + 4;
}
