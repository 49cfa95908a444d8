/*
 * FileFilter that accepts a File exactly when Aprendizado.ehArquivoJson returns true for it.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

import com.welrevio.enfermeira.data.Aprendizado;

/** Só os arquivos .json (Aprendizado.ehArquivoJson). */
public final class FileFilters implements FileFilter {
    public FileFilters(int qual) {}

    @Override
    public boolean accept(File arquivo) {
        return Aprendizado.ehArquivoJson(arquivo);
    }
}
