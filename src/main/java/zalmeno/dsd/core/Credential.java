/*
 * Holds a user's first name, last name, password and role names, all set once by the constructor
 * because there are no setters.
 */
package zalmeno.dsd.core;

import java.util.ArrayList;
import java.util.List;

public class Credential {

	private String firstName;
	private String lastName;
	private List<String> roleNames;
	private String password;

	public Credential(String fname, String lname, String pwd,String... roles) {
		this.firstName = fname;
		this.lastName = lname;
		this.password = pwd;
		// The roles are copied into a new list, but getRoleNames returns that same list, so
		// callers can change it.
		this.roleNames = new ArrayList<String>();
		for (String s : roles) {
			roleNames.add(s);
		}
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public List<String> getRoleNames() {
		return roleNames;
	}

	public String getPassword() {
		return password;
	}

}
