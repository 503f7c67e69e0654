package com.valdador.pwfl.customfile;

import com.valdador.pwfl.customfile.dao.CustomFileEntity;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.hibernate.Session;

/**
 * A kept file: its content is read from and, when a stream opened for writing is closed, written
 * to its row.
 */
public class CustomFile implements ComponentFile {

	private final Long id;

	private final String fileName;

	CustomFile(CustomFileEntity entity) {
		this.id = entity.getId();
		this.fileName = entity.getFileName();
	}

	public Long getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public String getName() {
		return fileName;
	}

	@Override
	public InputStream openInputStream() {
		byte[] content = TransactionWrapper.get()
				.doInHibernateTransaction((Session session) -> session.get(CustomFileEntity.class, id).getContent());
		return new ByteArrayInputStream(content);
	}

	/** A stream whose content replaces the file's when it is closed. */
	public OutputStream openOutputStream() {
		return new ByteArrayOutputStream() {
			@Override
			public void close() {
				byte[] content = toByteArray();
				TransactionWrapper.get().doInHibernateTransaction(
						(TransactionWrapper.HibernateRunnable) session -> session.get(CustomFileEntity.class, id).setContent(content));
			}
		};
	}
}
