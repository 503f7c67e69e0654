-- The tables that only the program's own SQL uses (the others come from the Hibernate mappings); run after Hibernate
-- has made its tables, before initial-data.sql.

-- The e-mail archiver's counter of the archived mails' file names (archivedEmail_<n>.eml).
CREATE SEQUENCE IF NOT EXISTS pm_idx_emailarchiver;

-- The SPNEGO realm of a domain (LDAP server) that its Kerberos principals carry, read with the domain by DBManagement.
ALTER TABLE pm_domainservers ADD COLUMN IF NOT EXISTS domainspnego VARCHAR(255);

-- The client extensions' dictionaries (009_com), read by their data choosers through ExecuteQueryDataChooser
-- (NameForQuery): the departments, the projects (descriptions), the bank accounts, the numbering templates of
-- the documents and the users' numbers in the AS system.
CREATE TABLE IF NOT EXISTS pm_client_area (kod_dzialu VARCHAR(50) PRIMARY KEY, nazwa VARCHAR(255));
CREATE TABLE IF NOT EXISTS pm_client_opis (opis_kod VARCHAR(50) PRIMARY KEY, opis_nazwa VARCHAR(255));
CREATE TABLE IF NOT EXISTS pm_client_konto_bankowe (kod VARCHAR(50) PRIMARY KEY, nr_konta VARCHAR(100));
CREATE TABLE IF NOT EXISTS pm_client_szablon_numeracji (kod VARCHAR(50) PRIMARY KEY, opis VARCHAR(255),
    typ_dokumentu VARCHAR(100));
-- A company's payment terms: the days to the payment date and the date it counts from (W the receipt, S the sale,
-- none the issue of the document), read by the invoices' controller.
CREATE TABLE IF NOT EXISTS pm_client_warunek_platnosci (warunek_platnosci VARCHAR(50), spolka_symbol VARCHAR(50),
    data_symbol VARCHAR(10), ilosc_dni INTEGER, PRIMARY KEY (warunek_platnosci, spolka_symbol));
CREATE TABLE IF NOT EXISTS pm_client_cust_as_user (pw_user_login VARCHAR(255) PRIMARY KEY, as_user_number VARCHAR(50),
    firstname VARCHAR(255), lastname VARCHAR(255));

-- The VAT rates (DCStawka) and the suppliers by NIP of each company (DCNavisionNip, after Navision's vendors), read
-- through ExecuteQueryDataChooser as the dictionaries above; the rows of the search windows for an earlier invoice's
-- decree (Decree, by company) and for a requisition (OrderWindow), which the client's own views over its processes
-- give (the index tables of its process definitions are no part of the program): here plain tables of the columns
-- the windows filter on.
CREATE TABLE IF NOT EXISTS pm_client_vat (stawka VARCHAR(20) PRIMARY KEY, opis VARCHAR(255));
CREATE TABLE IF NOT EXISTS pm_client_nip (nip VARCHAR(50), spolka_symbol VARCHAR(50), dostawca VARCHAR(255),
    nr_dostawcy VARCHAR(50), adres VARCHAR(255), kod_kraju VARCHAR(10), kod_kontrahenta_as VARCHAR(50),
    PRIMARY KEY (nip, spolka_symbol));
CREATE TABLE IF NOT EXISTS pm_client_faktury_view (processid VARCHAR(100) PRIMARY KEY, spolka_symbol VARCHAR(50),
    dostawca VARCHAR(255), nip VARCHAR(50), data_wystawienia_dokumentu VARCHAR(20), nr_dokumentu VARCHAR(100),
    kod_waluty VARCHAR(10), zatwierdzajacy VARCHAR(255));
CREATE TABLE IF NOT EXISTS pm_client_zapotrzebownia_view (processid VARCHAR(100) PRIMARY KEY, spolka_symbol VARCHAR(50),
    dostawca VARCHAR(255), nip VARCHAR(50), data_wniosku VARCHAR(20), rodzaj_zapotrzebowania VARCHAR(100),
    kod_waluty VARCHAR(10), laczna_wartosc_zamowien VARCHAR(50), skladajacy_zap VARCHAR(255), numer_wewnetrzny VARCHAR(100));
-- The user who registers a scanned invoice of a CHG company, by the folder it was scanned into (StartProcess; the
-- company's DEFAULT folder when the user is unknown).
CREATE TABLE IF NOT EXISTS pm_client_directory_mapping (company_symbol VARCHAR(50), directory_name VARCHAR(255),
    username VARCHAR(255), PRIMARY KEY (company_symbol, directory_name));
-- A company's tolerance of an invoice's net amount over the sum of its lines, in per cent and in money
-- (UstawStatusTolerancji), and the exchange rates of the currencies by day (the invoices' controller).
CREATE TABLE IF NOT EXISTS pm_company_tolerance_limit (companysymbol VARCHAR(50) PRIMARY KEY, procentagelimit NUMERIC(5, 2),
    costlimit NUMERIC(15, 2));
CREATE TABLE IF NOT EXISTS pm_cuf_currencyexchangerate (code VARCHAR(10), date DATE, rate NUMERIC(12, 6),
    PRIMARY KEY (code, date));

-- The delegations' own rates (p5000's DelegationBeforeSave): the rate a kilometre and the lump sum a night at home,
-- and the diet of each country.
CREATE TABLE IF NOT EXISTS pm_custom_delegacje_ikea (stawka_za_1_km DOUBLE PRECISION NOT NULL, nocleg DOUBLE PRECISION NOT NULL);
CREATE TABLE IF NOT EXISTS pm_custom_delegacje_diety_ikea (kraj VARCHAR(100) PRIMARY KEY, dieta DOUBLE PRECISION NOT NULL);

-- The users' leave entitlements (016_valdador's P9001 leave requests, UserHolidayService): the days of each type of
-- leave, and of each circumstance of it ('' for none).
CREATE TABLE IF NOT EXISTS pm_p9001_user_holiday (login VARCHAR(255), holiday_type VARCHAR(100),
    circumstance VARCHAR(255) NOT NULL DEFAULT '', days NUMERIC(6, 2) NOT NULL, PRIMARY KEY (login, holiday_type, circumstance));

-- The invoice tasks of 002_com (client.invoices, through DBTools): the client's constants (the Optima web service's
-- address, company and account) and the suppliers of electronic invoices by their NIP.
CREATE TABLE IF NOT EXISTS pm_client_constants (name VARCHAR(100) PRIMARY KEY, value VARCHAR(1000));
CREATE TABLE IF NOT EXISTS nip_efakt (nip VARCHAR(20) PRIMARY KEY, nr_dostawcy VARCHAR(50), dostawca VARCHAR(255),
    adres VARCHAR(500));
-- The installed plugins (com.talrarex.util.plugin.PluginManager): the bundle's symbolic name, its name and its page.
CREATE TABLE IF NOT EXISTS pm_plugins (id VARCHAR(255) PRIMARY KEY, name VARCHAR(255), entryfilename VARCHAR(255));

-- The virtual tables' columns and their records' values (a record is its values, one a column), which
-- setJsonChanges saves from the columns' and the values' grids; the tables themselves are pm_virtual_tables.
CREATE TABLE IF NOT EXISTS pm_virtual_table_columns (tableid VARCHAR(255), id VARCHAR(255), name VARCHAR(255),
    description VARCHAR(1000), PRIMARY KEY (tableid, id));
CREATE TABLE IF NOT EXISTS pm_virtual_table_values (tableid VARCHAR(255), recordid VARCHAR(255), columnid VARCHAR(255),
    value TEXT, PRIMARY KEY (tableid, recordid, columnid));

-- The paths of the client's files by their id (010_com's QualificationGenerateFile: the template "Contractor data
-- form", the folder "Temporary files", which ends with a separator).
CREATE TABLE IF NOT EXISTS pm_tab_file_paths (file_id VARCHAR(255), path VARCHAR(1000));

-- The suppliers' numbers mapped to their new ones (010_com's PzSeeker finds a supplier's PZs under both).
CREATE TABLE IF NOT EXISTS pm_cust_mapkontrah (org_nr VARCHAR(50), nowy_nr VARCHAR(50));

-- The tax code of a supplier's VAT rate (010_com's GeneratePrnFile writes it into the invoice's PRN lines).
CREATE TABLE IF NOT EXISTS pm_cust_faktelek_stawkivat (dostawca VARCHAR(50), stawka_vat VARCHAR(10), kod_podatku VARCHAR(10));
