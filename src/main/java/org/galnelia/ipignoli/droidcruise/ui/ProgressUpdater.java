package org.galnelia.ipignoli.droidcruise.ui;

/**
 * Visualizza lo stato corrente dell'operazione.
 *
 * @param <Progress> classe dei dati sullo status corrente da visualizzare
 */
public interface ProgressUpdater<Progress> {

    /**
     * @param progress stato corrente dell'operazione
     */
    public void updateProgress(Progress progress);
}
