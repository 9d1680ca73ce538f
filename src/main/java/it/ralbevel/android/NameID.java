/*
 * An id and a name, both set once by the constructor and only read afterwards.
 */
package it.ralbevel.android;

/**
 * A name paired with its id, as the web service gives shops and categories.
 */
public class NameID {
	private int id;
	private String nome;

	public NameID(int id, String nome) {
		this.id = id;
		this.nome = nome;
	}

	public int getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}
}
