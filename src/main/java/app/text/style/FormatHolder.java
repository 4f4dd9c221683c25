/*
 * Pairs a format with the hash code it had when wrapped.
 */
package app.text.style;

final class FormatHolder{
	AppContext format;
	int hash;

	public FormatHolder(AppContext f){
		format = f;
		hash = f.hashCode();
	}
}
