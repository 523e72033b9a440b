package startup

import android.app.Application
import com.jaltenix.mc.ed.features.fastcontract.FastContractViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * The app's start-up, run by MainApplication.onCreate: the Koin container from which screens get
 * their view models (viewModel(), sharedViewModel(), activityViewModel()).
 */
object AppInitializer {

    private val appModule = module {
        viewModel { FastContractViewModel() }
    }

    @JvmStatic
    fun initialize(application: Application) {
        // One container per Application: a new Application in the same process starts a fresh one.
        stopKoin()
        startKoin {
            androidContext(application)
            modules(appModule)
        }
    }
}
