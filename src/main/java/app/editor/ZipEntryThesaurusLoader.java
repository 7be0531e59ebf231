package app.editor;

import java.io.InputStream;
import java.util.zip.ZipFile;

/**
  * {@link ZipEntryThesaurusLoader} is a {@link Mapper}
  * that loads a {@link Thesaurus} from a ZipFile, using the entry name
  * given to its constructor.
  */
final class ZipEntryThesaurusLoader implements Mapper<ZipFile, Validated<Thesaurus>> {
    private ZipFile file;
    private String entryName;
    private Mapper<InputStream, Validated<Thesaurus>> loader;

    ZipEntryThesaurusLoader(ZipFile file, String entryName, Mapper<InputStream, Validated<Thesaurus>> loader) {
        this.file = file;
        this.entryName = entryName;
        this.loader = loader;
    }

    /**
     * Reads the entry from the ZipFile given to the constructor, not from zipFile. Both the success
     * and the failure message name the entry, so the log shows which of the entries failed.
     */
    public Validated<Thesaurus> apply(ZipFile zipFile) {
        return ZipUtils.openEntryByName(file, entryName)
            .flatMap(loader)
            .addErrorPair("Loaded thesaurus from zip entry: " + entryName,
                          "Could not load thesaurus from zip entry: " + entryName);
    }
}
