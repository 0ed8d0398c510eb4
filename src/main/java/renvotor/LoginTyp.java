/*
 * The ways a user may log in, from the login type number of the user record: 0 both, 1 with user
 * number, names and birth date only (alt), 2 with e-mail and password only.
 */
package renvotor;

public enum LoginTyp {
	beide, alt, mail
}
