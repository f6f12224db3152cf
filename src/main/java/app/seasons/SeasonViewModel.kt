package app.seasons

import androidx.lifecycle.ViewModel

/**
 * The model of a series page's season picker: its [repository] loads the picked season's episodes
 * (DispatchSupplier's else arm defers that first load).
 */
class SeasonViewModel(val repository: SeasonEpisodeRepository) : ViewModel()
