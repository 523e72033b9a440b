package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.contentproviders.AgentsProvider;
import com.jaltenix.mc.ed.data.synchronization.SmartSynchroService;
import com.jaltenix.mc.mrz.utils.UploadHashTask;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The Agent model object<br/>
 * This object can be (de)serialized in the JSON format.
 */
public class Agent implements BaseColumns, Serializable {

	/**
	 * Tag used for logging
	 */
	private static final String LOG_TAG = Agent.class.getSimpleName();

	/**
	 * Action used to disconnect the user
	 */
	public static final String ACTION_DISCONNECT_USER = "ACTION_DISCONNECT_USER";

	private static final long serialVersionUID = -8129666343730670921L;

	/**
	 * Agent id
	 */
	private int id;

	/**
	 * Agent username
	 */
	@SerializedName("login")
	private String username;

	/**
	 * Agent password.
	 */
	private String password;

	/**
	 * Agent id offices
	 */
	@SerializedName("id_office")
	private int idOffice;

	/**
	 * Office name of this agent
	 */
	private String office;

	/**
	 * Agent token
	 */
	private String token;

	/**
	 * Agent company code
	 */
	private String companyCode;

	/**
	 * Agent firstname
	 */
	private String firstname;

	/**
	 * Agent email
	 */
	private String email;

	/**
	 * Agent role
	 */
	@SerializedName("role")
	private Role role;

	/**
	 * Agent company name
	 */
	private String company;

	/**
	 * Agent revision.
	 */
	private int revision;

	/**
	 * Agent group
	 */
	private String group;
	
	/**
	 * Agent roles.
	 */
	public enum Role {
		AGENT("agent"),
		ADMIN("admin");

		/**
		 * String representation of the role.
		 */
		private final String value;

		/**
		 * Build a role from string value.
		 * @param value String
		 */
		Role(final String value) {
			this.value = value;
		}

		@Override
		@NonNull
		public String toString() {
			return this.value;
		}

		public static Role fromValue(@NonNull String value) {
			Role returnRole = null;
			for (Role role : Role.values()) {
				if (role.value.equals(value.toLowerCase())) {
					returnRole = role;
				}
			}
			return returnRole;
		}
	}

	/**
	 * Agent constructor used for JSON parsing.
	 */
	public Agent() {
	}

	/**
	 * Start the synchronisation of the agent with the synchronisation service.
	 * @param context {@link Context}
	 */
	private void startSync(Context context) {
		UploadHashTask uplAgentHashTask = new UploadHashTask(
				AgentsProvider.CONTENT_URI,
				null,
				null,
				SmartSynchroService.SyncEntity.AGENT.mimeType
		);
		uplAgentHashTask.execute(context);
	}

	/**
	 * Convert the current {@link Cursor} row to {@link Agent} object.<br/>
	 * The {@link Cursor} needs to be moved at the right position with {@link Cursor#moveToFirst()} or one of its equivalent first.
	 * @param agentCursor {@link Cursor}
	 * @return {@link Agent}
	 */
	public static Agent fromCursor(Cursor agentCursor) {
		final int idxId = agentCursor.getColumnIndex("_id");
		final int idxUsername = agentCursor.getColumnIndex("username");
		final int idxPassword = agentCursor.getColumnIndex("password");
		final int idxIdOffice = agentCursor.getColumnIndex("idoffice");
		final int idxCompanyCode = agentCursor.getColumnIndex("companyCode");
		final int idxToken = agentCursor.getColumnIndex("token");
		final int idxRevision = agentCursor.getColumnIndex("revision");
		final String roleValue = agentCursor.getString(agentCursor.getColumnIndex("role"));
		final Role role = roleValue != null ? Role.fromValue(roleValue) : null;

		Agent agent = new Agent(
				agentCursor.getInt(idxId),
				agentCursor.getString(idxUsername),
				agentCursor.getString(idxPassword),
				agentCursor.getInt(idxIdOffice),
				agentCursor.getString(idxToken),
				agentCursor.getString(idxCompanyCode)
		);
		agent.setRole(role);
		agent.setRevision(agentCursor.getInt(idxRevision));

		return agent;
	}

	/**
	 * Get an agent by his id.
	 * @param context {@link Context}
	 * @param id agent id
	 * @return {@link Agent} or null if no user exists for passed id.
	 */
	@Nullable
	public static Agent getById(Context context, int id) {
		String selection = "_id = ?";
		String[] selectionArgs = new String[]{Integer.toString(id)};
		Cursor agentCursor = context.getContentResolver().query(
				AgentsProvider.CONTENT_URI,
				null,
				selection, // where statement
				selectionArgs, // where parameters
				null
		);
		Agent agent = null;
		if(agentCursor != null) {
			if(agentCursor.moveToFirst()) {
				agent = Agent.fromCursor(agentCursor);
			}
			agentCursor.close();
		}
		return agent;
	}

	/**
	 * Get a specific agent from his credential
	 * @param context {@link Context}
	 * @param username The username
	 * @param password The password
	 * @return {@link Agent} or null if credentials are not valid.
	 */
	@Nullable
	public static Agent getByCredentials(Context context, String username, String password) {
		String selection = "username = ? AND password = ?";
		String[] selectionArgs = new String[] {username, password};
		Cursor agentCursor = context.getContentResolver().query(
				AgentsProvider.CONTENT_URI,
				null,
				selection, // where statement
				selectionArgs, // where parameters
				null
		);

		Agent returnValue = null;
		if(agentCursor != null) {
			if(agentCursor.moveToFirst()) {
				returnValue = fromCursor(agentCursor);
			}
			agentCursor.close();
		}
		return returnValue;
	}

	/**
	 * Get an {@link Agent} in local database from his username. 
	 * @param context {@link Context}
	 * @param username username
	 * @return The {@link Agent}
	 */
	@Nullable
	static Agent getByUsername(Context context, String username) {
		String selection = "username = ?";
		String[] selectionArgs = new String[] {username};
		Cursor agentCursor = context.getContentResolver().query(
				AgentsProvider.CONTENT_URI,
				null,
				selection, // where statement
				selectionArgs, // where parameters
				null
		);
		Agent returnValue = null;
		if(agentCursor != null) {
			if(agentCursor.moveToFirst()) {
				returnValue = fromCursor(agentCursor);
			}
			agentCursor.close();
		}
		return returnValue;
	}

	/**
	 * A {@link Loader} to fetch all agents, sorted by office id.
	 * @param context {@link Context}
	 * @return {@link Loader} to use with a Fragment
	 */
	public static Loader<Cursor> getLoader(Context context) {
		String sortOrder = "idoffice ASC";
		return new CursorLoader(context,
				AgentsProvider.CONTENT_URI,
				null,
				null,
				null,
				sortOrder
		);
	}

	/**
	 * Get current agent logged.
	 * @param context {@link Context}
	 * @return {@link Agent}
	 */
	@Nullable
	public static Agent getCurrent(Context context) {
			// Get its value from SharedPrefs
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		int currentAgentId = sharedPreferences.getInt("idAgent", 0);
		return Agent.getById(context, currentAgentId);
	}

	/**
	 * Get the list of all agents revisions in database
	 * @param context {@link Context}
	 * @return {@link HashMap} of revisions where index is id of the agent and value its revision.
	 */
	public static HashMap<Integer, Integer> getRevisions(Context context) {
		String[] projection = new String[] {"_id", "revision"};

		HashMap<Integer, Integer> revisions = new HashMap<>();
		Cursor agentsCursor = context.getContentResolver().query(
				AgentsProvider.CONTENT_URI,
				projection,
				null, // where statement
				null, // where parameters
				null
		);

		if(agentsCursor != null) {
			if(agentsCursor.moveToFirst()) {
				final int idxId = agentsCursor.getColumnIndex("_id");
				final int idxRevision = agentsCursor.getColumnIndex("revision");

				int id;
				int revision;
				do {
					id = agentsCursor.getInt(idxId);
					revision = agentsCursor.getInt(idxRevision);
					if(id > 0) {
						revisions.put(id, revision);
					}
				} while(agentsCursor.moveToNext());
			}
			agentsCursor.close();
		}
		return revisions;
	}


	public void setGroup(String group) {
		this.group = group;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIdOffice(int idOffice) {
		this.idOffice = idOffice;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	/**
	 * Set the role of the agent
	 * @param role {@link Role}
	 */
	public void setRole(Role role) { this.role = role; }

	public void setToken(String token) {
		this.token = token;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Convert an agent object to {@link ContentValues} object
	 * @return The {@link ContentValues} of an {@link Agent}
	 */
	public ContentValues toContentValues() {
		ContentValues agentContentValues = new ContentValues();
		agentContentValues.put("_id", getId());
		agentContentValues.put("username", getUsername());
		agentContentValues.put("password", getPassword());
		agentContentValues.put("idoffice", getIdOffice());
		agentContentValues.put("companyCode", getCompanyCode());
		agentContentValues.put("token", getToken());
		if (getRole() != null) {
			agentContentValues.put("role", getRole().toString());
		}
		agentContentValues.put("revision", getRevision());
		return agentContentValues;
	}

	/**
	 * Save an agent into local database.
	 * @param context {@link Context}
	 */
	public void save(Context context) {
		String where = "_id = ?";
		String[] args = new String[]{Integer.toString(getId())};
		context.getContentResolver().update(
				AgentsProvider.CONTENT_URI,
				toContentValues(),
				where,
				args
		);

		// Start the synchronisation with the "smart" service.
		startSync(context);
	}

	/**
	 * Check if the current agent exists in database.
	 * @param context {@link Context}
	 * @return true if exists or false otherwise.
	 */
	public boolean exists(Context context){
		String selection = "_id = ?";
		String[] selectionArgs = new String[]{Integer.toString(id)};
		Cursor agentCursor = context.getContentResolver().query(
				AgentsProvider.CONTENT_URI,
				null,
				selection, // where statement
				selectionArgs, // where parameters
				null
		);
		if(agentCursor != null) {
			if(agentCursor.getCount() > 0) {
				agentCursor.close();
				return true;
			} else {
				agentCursor.close();
				return false;
			}
		}
		return false;
	}

	/**
	 * Constructor with id
	 * @param id userId
	 * @param username Agent username
	 * @param password Agent password
	 * @param idOffice Id of office
	 * @param token User token
	 * @param companyCode Company code
	 */
	public Agent(int id, String username, String password, int idOffice, String token, String companyCode) {
		this.id = id;
		this.username = username;
		this.password = password;
		this.idOffice = idOffice;
		this.token = token;
		this.companyCode = companyCode;
	}
	
	/**
	 * Constructor without id
	 * @param username Agent username
	 * @param password Agent password
	 * @param idOffice Id of office
	 * @param token User token
	 * @param companyCode Company code
	 */
	public Agent(String username, String password, int idOffice, String token, String companyCode) {
		this.username = username;
		this.password = password;
		this.idOffice = idOffice;
		this.token = token;
		this.companyCode = companyCode;
	}

    public String getCompany() {
    	return company;
    }

	public String getCompanyCode() {
        return companyCode;
    }

    public String getEmail() {
    	return email;
    }

	public String getFirstname() {
		return firstname;
	}

    public String getGroup() {
    	return group;
    }

	public int getId() {
		return id;
	}

	public int getIdOffice() {
		return idOffice;
	}
	
	public String getOffice() {
		return office;
	}

	public String getPassword() {
		return password;
	}

	public int getRevision() {
	return revision;
	}

	public Role getRole() { return role; }

	public String getToken() {
        return token;
    }
	
	@Override
	public String toString() {
	    return "Agent{" +
		    "id=" + id +
		    ", group='" + group + '\'' +
		    ", revision=" + revision +
		    ", firstname='" + firstname + '\'' +
		    ", email='" + email + '\'' +
		    ", company='" + company + '\'' +
		    ", username='" + username + '\'' +
		    ", idOffice=" + idOffice +
		    ", office='" + office + '\'' +
		    ", companyCode='" + companyCode + '\'' +
		    '}';
	}

    public String getUsername() {
        return username;
    }
	
	 /**
	 * Insert an agent into local database.
	 * @param context {@link Context}
	 */
	public void insert(Context context) {
		context.getContentResolver().insert(
				AgentsProvider.CONTENT_URI,
				toContentValues()
		);

		// Start the synchronisation with the "smart" service.
		startSync(context);
	}

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public void setEmail(String email) {
    	this.email = email;
    }

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
}
