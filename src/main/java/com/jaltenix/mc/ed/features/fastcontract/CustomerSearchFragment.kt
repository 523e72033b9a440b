package com.jaltenix.mc.ed.features.fastcontract

import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.data.contentproviders.CustomerProvider
import com.jaltenix.mc.ed.data.model.Customer
import com.jaltenix.mc.ed.databinding.FragmentCustomerSearchBinding
import com.jaltenix.mc.ed.utils.extensions.DateFormat2
import com.jaltenix.mc.ed.utils.tools.viewBinding
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CustomerSearchFragment: BaseContractFragment(), LoaderManager.LoaderCallbacks<Cursor> {

    companion object {
        private const val TAG = "CustomerSearchFragment"
        private const val LOADER_ID = 1
    }

    private val binding: FragmentCustomerSearchBinding by viewBinding(FragmentCustomerSearchBinding::bind)
    private val viewModel: FastContractViewModel by activityViewModel()
    
    private lateinit var etLastName: TextInputEditText
    private lateinit var tvFirstname: TextView
    private lateinit var tietBirthdate: TextInputEditText
    private lateinit var recyclerView: RecyclerView
    private lateinit var btnNext: View
    
    private var adapter: CustomerAdapter? = null
    private var selectedCustomer: Customer? = null
    private var isDatePickerShowing = false
    /**
     * setText on etLastName runs the watcher synchronously, so this flag stays true around that
     * call. Without it, the watcher would clear the customer that was just selected and start a
     * new search.
     */
    private var isUpdatingLastName = false // Flag pour éviter la réinitialisation lors de la mise à jour programmatique
    
    private val dateFormat = SimpleDateFormat(DateFormat2.DOCUMENT_DAY_DISPLAY_2.pattern, Locale.getDefault())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_customer_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Configure WindowInsets for all fragment
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Applied only on API 34 and above. The system bar insets become padding, and the
            // insets are returned unconsumed.
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
                val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(insets.left, insets.top, insets.right, insets.bottom)
                windowInsets
            }
        }

        // Récupérer le toolbar depuis l'activité
        val toolbar = (requireActivity() as FastContractCreationActivity)
            .findViewById<Toolbar>(R.id.toolbar)
        
        // Configurer le toolbar
        findNavController()
        toolbar.title = getString(R.string.label_last_name)
        
        // Initialiser les vues
        etLastName = view.findViewById(R.id.tiet_last_name)
        tvFirstname = view.findViewById(R.id.tv_firstname)
        tietBirthdate = view.findViewById(R.id.tiet_birthdate)
        recyclerView = view.findViewById(R.id.recycler_view_watchers)
        btnNext = view.findViewById(R.id.btn_next)
        
        // Le bouton est désactivé par défaut et n'apparaît qu'après sélection d'un client
        btnNext.isEnabled = false
        btnNext.visibility = View.GONE
        
        // Récupérer le nom de famille passé en argument
        val initialLastname = arguments?.getString("lastname")
        if (!initialLastname.isNullOrEmpty()) {
            // The watcher is only added further down, so this setText does not start a search.
            // startSearch is called explicitly below, with the same 2-character minimum the
            // watcher uses.
            etLastName.setText(initialLastname)
            // Déclencher la recherche si le texte a au moins 2 caractères
            if (initialLastname.length >= 2) {
                startSearch(initialLastname)
            }
        }
        
        // Configurer le RecyclerView pour les résultats de recherche
        setupRecyclerView()
        
        // Configurer le listener sur le champ de nom
        setupLastNameWatcher()
        
        // Configurer le sélecteur de date de naissance
        setupBirthdatePicker()
        
        // Configurer le bouton NEXT
        btnNext.setOnClickListener {
            // onConfirm stores the customer in the ViewModel before navigating, so the next screen
            // can read it. It only runs when all checks in validate pass.
            if (validate()) {
                onConfirm()
                navigateWithContract(R.id.action_customer_search_to_property_selection)
            }
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // If no query was passed, an empty string is used, which matches all last names.
        val query = args?.getString("search_query") ?: ""
        
        val selection = "last_name LIKE ? AND type != ? AND birth_date IS NOT NULL"
        // The query is wrapped in % so it matches anywhere in last_name. An empty query therefore
        // matches every name. Employees and rows without a birth date are excluded, since
        // confirmation needs a birth date to compare.
        val selectionArgs = arrayOf("%$query%", "employee")
        
        return CursorLoader(
            requireContext(),
            CustomerProvider.CONTENT_URI,
            null, // Toutes les colonnes
            selection,
            selectionArgs,
            "last_name ASC"
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        adapter?.swapCursor(cursor)
        // The list is hidden when the cursor is null or has no rows.
        recyclerView.visibility = if (cursor != null && cursor.count > 0) View.VISIBLE else View.GONE
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        adapter?.swapCursor(null)
    }

    /**
     * Each failing check shows its own toast and stops. Success requires a selected customer, a
     * non-blank birth date, and a date that matches the customer's.
     */
    override fun validate(): Boolean {
        // Vérifier qu'un client est sélectionné
        if (selectedCustomer == null) {
            Toast.makeText(context, "Veuillez sélectionner un client", Toast.LENGTH_SHORT).show()
            return false
        }
        
        // Vérifier que la date de naissance est renseignée
        val birthdateText = tietBirthdate.text.toString().trim()
        if (birthdateText.isEmpty()) {
            Toast.makeText(context, "Veuillez entrer la date de naissance", Toast.LENGTH_SHORT).show()
            return false
        }
        
        // Vérifier que la date correspond
        val isMatching = isBirthdateMatching(birthdateText)
        if (isMatching) {
            Toast.makeText(context, getString(R.string.label_identity_confirmed), Toast.LENGTH_SHORT).show()
            return true
        } else {
            Toast.makeText(context, getString(R.string.message_incorrect_information), Toast.LENGTH_SHORT).show()
            return false
        }
    }

    override fun onConfirm() {
        // Does nothing when no customer is selected.
        val customer = selectedCustomer ?: return
        
        // Sauvegarder les données du client dans le ViewModel
        viewModel.updateCustomerData(customer)
        
        // Charger les documents du client depuis son ID
        viewModel.fetchCustomerDocuments(customer, requireContext())
        
        Log.d(TAG, "Customer data and documents saved for: ${customer.firstName} ${customer.lastName}")
    }

    /**
     * Configure le RecyclerView pour afficher les résultats de recherche
     */
    private fun setupRecyclerView() {
        adapter = CustomerAdapter { customer ->
            // Quand un client est sélectionné
            onCustomerSelected(customer)
        }
        
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
    }
    
    /**
     * Appelé quand un client est sélectionné
     */
    private fun onCustomerSelected(customer: Customer) {
        // Sélectionner le client et afficher les informations
        showSelectedCustomer(customer)
    }

    /**
     * Configure le TextWatcher sur le champ de nom de famille
     */
    private fun setupLastNameWatcher() {
        etLastName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val query = s?.toString()?.trim()
                
                // Si on est en train de mettre à jour le texte programmatiquement, ne pas réinitialiser
                if (isUpdatingLastName) {
                    return
                }
                
                // Si on saisit à nouveau sur le champ, on efface toutes les informations relatives au client sélectionné
                if (selectedCustomer != null) {
                    // Effacer la sélection
                    selectedCustomer = null
                    
                    // Masquer les informations du client sélectionné
                    tvFirstname.visibility = View.INVISIBLE
                    view?.findViewById<View>(R.id.v_identity_confirmation_anchor)?.visibility = View.GONE
                    
                    // Effacer la date de naissance
                    tietBirthdate.setText("")
                    
                    // Réinitialiser le bouton
                    btnNext.visibility = View.GONE
                    btnNext.isEnabled = false
                }
                
                // Queries of 0 or 1 character, after trimming, never reach the loader. The list is
                // emptied and hidden instead.
                if (query.isNullOrEmpty() || query.length < 2) {
                    // Masquer le RecyclerView si le texte est vide ou trop court
                    adapter?.swapCursor(null)
                    recyclerView.visibility = View.GONE
                } else {
                    // Lancer la recherche
                    startSearch(query)
                }
            }
            
            override fun afterTextChanged(s: Editable?) {}
        })
    }
    
    /**
     * Lance la recherche des clients par nom de famille
     */
    private fun startSearch(query: String) {
        val loaderManager = LoaderManager.getInstance(this)
        val args = Bundle().apply {
            putString("search_query", query)
        }
        // Relancer le loader pour prendre en compte la nouvelle requête
        loaderManager.restartLoader(LOADER_ID, args, this)
    }

    /**
     * Affiche les informations du client sélectionné
     */
    private fun showSelectedCustomer(customer: Customer) {
        selectedCustomer = customer
        
        // Afficher le prénom
        tvFirstname.text = getString(R.string.label_first_name) + " : " + customer.firstName
        tvFirstname.visibility = View.VISIBLE
        view?.findViewById<View>(R.id.v_identity_confirmation_anchor)?.visibility = View.VISIBLE
        // Afficher le bouton NEXT quand un client est sélectionné
        btnNext.visibility = View.VISIBLE
        
        // Masquer le RecyclerView
        recyclerView.visibility = View.GONE
        
        // Mettre à jour le champ avec le nom de famille
        // Utiliser un flag pour éviter la réinitialisation lors du changement de texte
        isUpdatingLastName = true
        // This fires onTextChanged before it returns. The flag set just above makes the watcher
        // return early, so selectedCustomer and the Next button stay as showSelectedCustomer left
        // them.
        etLastName.setText(customer.lastName)
        isUpdatingLastName = false
        
        Log.d(TAG, "Customer selected: ${customer.firstName} ${customer.lastName}")
    }

    /**
     * Configure le sélecteur de date de naissance
     */
    private fun setupBirthdatePicker() {
        // Clic sur le champ date de naissance
        tietBirthdate.setOnClickListener {
            showBirthdatePicker()
        }
        
        // Gérer la perte de focus du champ
        tietBirthdate.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                isDatePickerShowing = false
                // After losing focus, the field takes no typing or cursor, so the birth date can
                // only be changed through the picker.
                tietBirthdate.isFocusable = false
                tietBirthdate.isFocusableInTouchMode = false
                tietBirthdate.inputType = InputType.TYPE_NULL
                tietBirthdate.isCursorVisible = false
            }
        }
        
        // Observer le calendrier pour mettre à jour la date formatée
        viewModel.pickupDate.observe(viewLifecycleOwner) { calendar ->
            calendar?.let { onCalendarDateSelected(it) }
        }
    }
    
    /**
     * Affiche le date picker pour la date de naissance
     */
    private fun showBirthdatePicker() {
        // Returns early while isDatePickerShowing is true.
        if (isDatePickerShowing) return
        
        // Initialiser le calendrier avec la date saisie si elle existe, sinon 19 ans en arrière
        val calendar = try {
            val dateString = tietBirthdate.text.toString().trim()
            if (dateString.isNotEmpty()) {
                val date = dateFormat.parse(dateString)
                date?.let { Calendar.getInstance().apply { time = it } }
                    ?: Calendar.getInstance().apply { add(Calendar.YEAR, -19) }
            } else {
                Calendar.getInstance().apply { add(Calendar.YEAR, -19) }
            }
        } catch (e: Exception) {
            Calendar.getInstance().apply { add(Calendar.YEAR, -19) }
        }
        
        // Date maximale : aujourd'hui moins 19 ans
        val maxDate = Calendar.getInstance().apply { add(Calendar.YEAR, -19) }
        
        // Afficher le BottomSheet avec date picker
        val bottomSheet = SpinnerDatePickerBottomSheet(
            calendar,
            R.string.label_birthdate,
            maxDate
        ) { selectedDate: Date ->
            tietBirthdate.setText(dateFormat.format(selectedDate))
            tietBirthdate.error = null
            // Only the enabled state changes here. Visibility follows customer selection.
            btnNext.isEnabled = true
        }
        bottomSheet.show(parentFragmentManager, "spinnerDatePicker")
    }
    
    /**
     * Appelé quand la date du ViewModel change
     */
    private fun onCalendarDateSelected(calendar: Calendar) {
        // Uses the same dateFormat as the picker callback, so both ways of setting the field write
        // the same format.
        val formattedDate = dateFormat.format(calendar.time)
        tietBirthdate.setText(formattedDate)
        
        // Activer le bouton NEXT quand une date est sélectionnée
        btnNext.isEnabled = true
    }

    /**
     * Vérifie si la date de naissance saisie correspond à celle du client sélectionné
     */
    private fun isBirthdateMatching(birthdateText: String): Boolean {
        val customer = selectedCustomer ?: return false
        
        return try {
            // Comparer les dates en utilisant le format court (jour/mois/année)
            val inputDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            val parsedDate = inputDateFormat.parse(birthdateText)
            val customerDate = customer.birthDate
            
            // A customer with no birthDate never matches.
            if (parsedDate != null && customerDate != null) {
                val calendar1 = Calendar.getInstance().apply { time = parsedDate }
                val calendar2 = Calendar.getInstance().apply { time = customerDate }
                
                // Only year, month and day are compared in the default time zone, so any time of
                // day stored in birthDate is ignored.
                return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                       calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                       calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH)
            }
            false
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing birthdate", e)
            false
        }
    }

    /**
     * Adapter pour le RecyclerView des résultats de recherche
     */
    private class CustomerAdapter(
        private val onCustomerClick: (Customer) -> Unit
    ) : RecyclerView.Adapter<CustomerAdapter.CustomerViewHolder>() {

        private var cursor: Cursor? = null


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_customer_search_list, parent, false)
            return CustomerViewHolder(view)
        }

        override fun onBindViewHolder(holder: CustomerViewHolder, position: Int) {
            // moveToPosition returns false for a position outside the cursor, and then the row is
            // left unbound.
            cursor?.moveToPosition(position)?.let {
                if (it) {
                    // A Customer is built on every bind. The click listener captures that
                    // instance, so a click reports the customer shown in the row.
                    val customer = Customer.fromCursor(cursor!!)
                    holder.primaryText.text = customer.fullName
                    holder.secondaryText.text = customer.email ?: ""
                    holder.tertiaryText.text = customer.code ?: ""
                    
                    holder.itemView.setOnClickListener {
                        onCustomerClick(customer)
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return cursor?.count ?: 0
        }

        /**
         * The previous cursor is not closed here. Every swap rebinds the whole list.
         */
        fun swapCursor(newCursor: Cursor?) {
            cursor = newCursor
            notifyDataSetChanged()
        }

        class CustomerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val primaryText: TextView = itemView.findViewById(R.id.primary_text)
            val secondaryText: TextView = itemView.findViewById(R.id.secondary_text)
            val tertiaryText: TextView = itemView.findViewById(R.id.tertiary_text)
        }
    }
}
