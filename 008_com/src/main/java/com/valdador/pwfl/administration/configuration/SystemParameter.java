/*
 * A JPA entity holding one configuration parameter, with its value stored in whichever typed
 * column matches its ParameterType. setValue turns an incoming object into that column's form: it
 * parses text, keeps Date objects as they are, and encrypts passwords with TextCipher. getValue
 * reverses this by formatting dates as yyyy-MM-dd text and decrypting passwords. isNull builds on
 * getValue. A static key set shared by all instances records restart-requiring parameters changed
 * since startup; changed fills it and isWaitingForRestart reads it.
 */
package com.valdador.pwfl.administration.configuration;

import com.talrarex.security.TextCipher;
import com.valdador.pwfl.administration.configuration.exception.DecryptingException;
import com.valdador.pwfl.administration.configuration.exception.EncryptingException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name="pm_systemparameter")
@SequenceGenerator(name = "pm_systemparameter_seq", sequenceName = "pm_systemparameter_seq")
public class SystemParameter {

	private final static Logger log = LoggerFactory.getLogger(SystemParameter.class);

	/**
	 * Keys of the parameters changed since the program started whose change takes effect only
	 * after a restart.
	 */
	private static final java.util.Set<String> changedSinceStart = java.util.concurrent.ConcurrentHashMap.newKeySet();
	
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_systemparameter_seq")	
	private Long id;

	@Column(name = "parameterkey")
	private String key;
	
	@ManyToOne(fetch=FetchType.EAGER,cascade=javax.persistence.CascadeType.PERSIST)
	@JoinColumn(name="categoryid",nullable=false)
	private Category category;
    
	@Enumerated(EnumType.STRING)
	private ParameterType parameterType;
    
	private String valueString;
    
	private Long valueLong;

	@OneToMany(fetch=FetchType.EAGER,cascade=javax.persistence.CascadeType.ALL, mappedBy="systemParameter")
	private List<ComboValue> comboValues;
    
	private Boolean valueBool;

	private Date valueDate;

	private Double valueDouble;

	/**
	 * Defaults to true, and both constructors set it again.
	 */
	private boolean removable = true;
    
	@Column(name = "hidden", nullable = false)
	private boolean hidden = false;
	
	/**
	 * The combo list starts empty rather than null, so callers can add values straight away.
	 */
	public SystemParameter(){
		this.comboValues = new LinkedList<ComboValue>();
		this.removable = true;
	}
	
	public SystemParameter(Category category, ParameterType type, String key) {
		this();
		this.category = category;
		this.parameterType = type;
		this.key = key;
		// A new BOOLEAN parameter starts as false rather than null, the same state setNull gives.
		if(type == ParameterType.BOOLEAN) {
			this.valueBool = false;
		}
	}

	@Transient
	public void setValue(Object val) throws RuntimeException{
		// Null clears every value column through setNull, whatever the type.
		if(val == null){
			this.setNull();
		}
		else{
			// The type must be set first, because switching on a null enum throws
			// NullPointerException.
			switch (this.parameterType){
				case BOOLEAN:
					// parseBoolean is true only for "true" in any case, so "yes" or "1" is stored
					// as false.
					this.valueBool = Boolean.parseBoolean(val.toString());
					break;
				case COMBOBOX:
					this.valueString = val.toString();
					break;
				case DATE:
					try {
						if(val instanceof Date ) {
							this.valueDate = (Date)val;
						} else {
							// Strings must match yyyy-MM-dd. A parse failure is logged and
							// rethrown unchecked, leaving the old date in place.
							DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
							this.valueDate = format.parse(val.toString());
						}
					}
					catch (ParseException ex) {
						log.error(ex.getMessage(), ex);
						throw new RuntimeException(ex);
					}
					break;
				case LONG:
					// Text such as "12.5" throws NumberFormatException here; use DOUBLE for
					// fractions.
					this.valueLong = Long.parseLong(val.toString());
					break;
					
				case DOUBLE:
					this.valueDouble = Double.parseDouble(val.toString());
					break;
					
				case TEXT:
					this.valueString = val.toString();
					break;
					
				case PASSWORD:
					// An empty string leaves the stored ciphertext untouched, so only null clears
					// a password.
					if(StringUtils.isNotEmpty(val.toString())) {
						try {
							this.valueString = TextCipher.encrypt( val.toString() );
						} catch (Exception e) {
							throw new EncryptingException(e);
						}
					}
					break;
				default:
					throw new IllegalArgumentException("Unsupported ParamterType " + parameterType);
			}
		}
	}

	@Transient
	private void setNull(){
		// BOOLEAN falls back to false so its getValue never returns null. All other columns are
		// cleared even if they belong to a different type.
		if(this.parameterType == ParameterType.BOOLEAN) {
			this.valueBool = false;
		} else {
			this.valueBool = null;
		}
		this.valueString = null;
		this.valueDate = null;
		this.valueLong = null;
		this.valueDouble = null;
	}
	

	@Transient
	public Object getValue() {
		// Only the column for the current type is read, and the others are ignored. Changing
		// parameterType through its setter does not move the value across columns.
		switch (this.parameterType){
			case LONG:
				return this.valueLong;
			case DOUBLE:
				return this.valueDouble;
			case BOOLEAN:
				return this.valueBool;
			case DATE:
				if(this.valueDate != null){
					// Returns a String rather than the stored Date, so a Date passed to setValue
					// comes back as yyyy-MM-dd text.
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					return format.format(this.valueDate);
				}
				return null;
			case COMBOBOX:
			case TEXT:
				return this.valueString;
			case PASSWORD:
				// A null column gives null, and an empty one gives "" without calling the cipher.
				// Only non-empty text is decrypted.
				if(this.valueString != null) {
					if(StringUtils.isNotEmpty(this.valueString)) {
						try {
							return TextCipher.decrypt(this.valueString);
						} catch (Exception e) {
							throw new DecryptingException(e);
						}
					}
					return "";
				}
				return null;
			default:
				throw new RuntimeException("Unknow System Parameter type " + parameterType);
		}		
	}

	@Transient
	public Boolean isNull(){
		try {
			// A password that cannot be decrypted counts as null, so this check does not throw for
			// it. A BOOLEAN parameter is never null after setValue, setNull or the typed
			// constructor.
			return getValue() == null;
		}
		catch (DecryptingException ex) {
			log.error(ex.getMessage(), ex);
			return true;
		}
	}

	public Long getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public Category getCategory() {
		return category;
	}

	public ParameterType getParameterType() {
		return parameterType;
	}

	public String getValueString() {
		return valueString;
	}

	public Long getValueLong() {
		return valueLong;
	}

	/**
	 * Returns the live list, so changes made to it affect this entity and cascade on persist.
	 */
	public List<ComboValue> getComboValues() {
		return comboValues;
	}

	public Boolean getValueBool() {
		return valueBool;
	}

	public Date getValueDate() {
		return valueDate;
	}

	public Double getValueDouble() {
		return valueDouble;
	}

	public boolean isRemovable() {
		return removable;
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * True when the parameter needs a restart and was changed since the program started.
	 */
	public boolean isWaitingForRestart() {
		return changedSinceStart.contains(key);
	}

	/**
	 * Called when a parameter's value changes; remembered only for parameters that need a restart.
	 */
	public static void changed(String key) {
		// Boolean.TRUE.equals treats a null answer as false. Keys are only ever added in the code
		// shown, so a key stays marked until the process ends.
		if (Boolean.TRUE.equals(DefinedSystemParameter.doesNeedRestart(key))) {
			changedSinceStart.add(key);
		}
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public void setParameterType(ParameterType parameterType) {
		this.parameterType = parameterType;
	}

	/**
	 * Stores the text as given with no encryption, while getValue on a PASSWORD parameter still
	 * tries to decrypt it.
	 */
	public void setValueString(String valueString) {
		this.valueString = valueString;
	}

	public void setValueLong(Long valueLong) {
		this.valueLong = valueLong;
	}

	public void setComboValues(List<ComboValue> comboValues) {
		this.comboValues = comboValues;
	}

	public void setValueBool(Boolean valueBool) {
		this.valueBool = valueBool;
	}

	public void setValueDate(Date valueDate) {
		this.valueDate = valueDate;
	}

	public void setValueDouble(Double valueDouble) {
		this.valueDouble = valueDouble;
	}

	public void setRemovable(boolean removable) {
		this.removable = removable;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	
}
