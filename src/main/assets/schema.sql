-- The app's database, made on the first start by db.DBConnection.createDataBase() (statement by
-- statement). Tables and columns are those the code's SQL uses. Column order matters where the
-- code inserts by position: activation_details, labels, new_voters, and voters = temp_voters.
-- Data columns: l_* local language, e_* English. Text columns: <languages.name>_label / _description.

CREATE TABLE voters (id INTEGER, assembly_no INTEGER, part_no INTEGER, srno INTEGER, draft_srno INTEGER, booth_no INTEGER, boothid INTEGER,
	assembly_mapping TEXT DEFAULT '', vcardid TEXT DEFAULT '', full_name TEXT DEFAULT '',
	l_last_name TEXT DEFAULT '', l_first_name TEXT DEFAULT '', l_middle_name TEXT DEFAULT '',
	e_last_name TEXT DEFAULT '', e_first_name TEXT DEFAULT '', e_middle_name TEXT DEFAULT '',
	sex TEXT DEFAULT '', age INTEGER, house_no TEXT DEFAULT '', l_address TEXT DEFAULT '', e_address TEXT DEFAULT '',
	l_village TEXT DEFAULT '', e_village TEXT DEFAULT '', l_taluka TEXT DEFAULT '', e_taluka TEXT DEFAULT '',
	l_assemblyname TEXT DEFAULT '', e_assemblyname TEXT DEFAULT '', l_boothaddress TEXT DEFAULT '', e_boothaddress TEXT DEFAULT '',
	l_gat TEXT DEFAULT '', e_gat TEXT DEFAULT '', l_gan TEXT DEFAULT '', e_gan TEXT DEFAULT '',
	familyid INTEGER DEFAULT 0, repeated TEXT DEFAULT '',
	mobile_no1 TEXT DEFAULT '', mobile_no2 TEXT DEFAULT '', emailid TEXT DEFAULT '', color TEXT DEFAULT 'white', dead TEXT DEFAULT '',
	addresschange TEXT DEFAULT '', l_newaddress TEXT DEFAULT '', e_newaddress TEXT DEFAULT '', society TEXT DEFAULT '', flat_no TEXT DEFAULT '',
	demands TEXT DEFAULT '', dob TEXT DEFAULT '', important TEXT DEFAULT '', voted TEXT DEFAULT '',
	l_cast_name TEXT DEFAULT '', e_cast_name TEXT DEFAULT '', l_profession_name TEXT DEFAULT '', e_profession_name TEXT DEFAULT '',
	extra_info1 TEXT DEFAULT '', extra_info2 TEXT DEFAULT '', extra_info3 TEXT DEFAULT '', extra_info4 TEXT DEFAULT '', extra_info5 TEXT DEFAULT '',
	extra_check1 TEXT DEFAULT '', extra_check2 TEXT DEFAULT '', karyakarta1 TEXT DEFAULT '');

-- Staging table of the list update: the same columns in the same order as voters.
CREATE TABLE temp_voters (id INTEGER, assembly_no INTEGER, part_no INTEGER, srno INTEGER, draft_srno INTEGER, booth_no INTEGER, boothid INTEGER,
	assembly_mapping TEXT DEFAULT '', vcardid TEXT DEFAULT '', full_name TEXT DEFAULT '',
	l_last_name TEXT DEFAULT '', l_first_name TEXT DEFAULT '', l_middle_name TEXT DEFAULT '',
	e_last_name TEXT DEFAULT '', e_first_name TEXT DEFAULT '', e_middle_name TEXT DEFAULT '',
	sex TEXT DEFAULT '', age INTEGER, house_no TEXT DEFAULT '', l_address TEXT DEFAULT '', e_address TEXT DEFAULT '',
	l_village TEXT DEFAULT '', e_village TEXT DEFAULT '', l_taluka TEXT DEFAULT '', e_taluka TEXT DEFAULT '',
	l_assemblyname TEXT DEFAULT '', e_assemblyname TEXT DEFAULT '', l_boothaddress TEXT DEFAULT '', e_boothaddress TEXT DEFAULT '',
	l_gat TEXT DEFAULT '', e_gat TEXT DEFAULT '', l_gan TEXT DEFAULT '', e_gan TEXT DEFAULT '',
	familyid INTEGER DEFAULT 0, repeated TEXT DEFAULT '',
	mobile_no1 TEXT DEFAULT '', mobile_no2 TEXT DEFAULT '', emailid TEXT DEFAULT '', color TEXT DEFAULT 'white', dead TEXT DEFAULT '',
	addresschange TEXT DEFAULT '', l_newaddress TEXT DEFAULT '', e_newaddress TEXT DEFAULT '', society TEXT DEFAULT '', flat_no TEXT DEFAULT '',
	demands TEXT DEFAULT '', dob TEXT DEFAULT '', important TEXT DEFAULT '', voted TEXT DEFAULT '',
	l_cast_name TEXT DEFAULT '', e_cast_name TEXT DEFAULT '', l_profession_name TEXT DEFAULT '', e_profession_name TEXT DEFAULT '',
	extra_info1 TEXT DEFAULT '', extra_info2 TEXT DEFAULT '', extra_info3 TEXT DEFAULT '', extra_info4 TEXT DEFAULT '', extra_info5 TEXT DEFAULT '',
	extra_check1 TEXT DEFAULT '', extra_check2 TEXT DEFAULT '', karyakarta1 TEXT DEFAULT '');

-- The indexes that VoterDao.dropIndex()/createIndex() drop and rebuild by these names.
CREATE INDEX `id` ON `voters` (`id` ASC);
CREATE INDEX `srno` ON `voters` (`srno` ASC);
CREATE INDEX `part_no` ON `voters` (`part_no`);
CREATE INDEX `name` ON `voters` (`e_last_name` ASC, `e_first_name` ASC, `e_middle_name` ASC);
CREATE INDEX `full_name` ON `voters` (`full_name`);
CREATE INDEX `vcard` ON `voters` (`vcardid`);

CREATE TABLE assembly_parts (assembly_no INTEGER, part_no INTEGER, l_village TEXT DEFAULT '', e_village TEXT DEFAULT '',
	l_assembly_name TEXT DEFAULT '', e_assembly_name TEXT DEFAULT '', l_list_description TEXT DEFAULT '', e_list_description TEXT DEFAULT '',
	date_published TEXT, idversion INTEGER DEFAULT 0, dataversion INTEGER DEFAULT 0, photoversion INTEGER DEFAULT 0, selected INTEGER DEFAULT 0);

CREATE TABLE applicationinfo (app_id TEXT, electiontype INTEGER DEFAULT 0, election_id INTEGER DEFAULT 0, prabhagno TEXT DEFAULT '',
	l_electionname TEXT DEFAULT '', e_electionname TEXT DEFAULT '', brandname TEXT DEFAULT '', election_identifier TEXT DEFAULT '',
	is_survey INTEGER DEFAULT 0, data_server_url TEXT DEFAULT '', survey_server_url TEXT DEFAULT '', photo_server_url TEXT DEFAULT '',
	l_message_start TEXT DEFAULT '', e_message_start TEXT DEFAULT '', l_message_end TEXT DEFAULT '', e_message_end TEXT DEFAULT '',
	marketed_by TEXT DEFAULT '', is_photo_allowed INTEGER DEFAULT 0, is_secure_download INTEGER DEFAULT 0, contactno TEXT DEFAULT '',
	is_surname_available INTEGER DEFAULT 0, is_bluetooth_printer INTEGER DEFAULT 0, developed_by TEXT DEFAULT '',
	middle_name_seperator TEXT DEFAULT '', is_special_search INTEGER DEFAULT 0);

CREATE TABLE memberinfo (l_membername TEXT DEFAULT '', e_membername TEXT DEFAULT '', l_partyname TEXT DEFAULT '', e_partyname TEXT DEFAULT '',
	l_symbol TEXT DEFAULT '', e_symbol TEXT DEFAULT '');

CREATE TABLE activation (key_mobile TEXT DEFAULT '', key_desktop TEXT DEFAULT '', activated INTEGER DEFAULT 0, activation_type INTEGER DEFAULT 0,
	blocked INTEGER DEFAULT 0, cpuid TEXT DEFAULT '');

CREATE TABLE activation_details (device_type TEXT, deviceid TEXT, candidate_name TEXT, username TEXT, email_id TEXT, contactno TEXT,
	updated INTEGER DEFAULT 0);

CREATE TABLE languages (name TEXT, description TEXT, prefix TEXT, selected INTEGER DEFAULT 0);
CREATE TABLE labels (keyy TEXT, local_label TEXT, hindi_label TEXT, english_label TEXT);
CREATE TABLE color (color TEXT, local_description TEXT, hindi_description TEXT, english_description TEXT);
CREATE TABLE cast_master (l_cast_name TEXT, e_cast_name TEXT);
CREATE TABLE profession_master (l_profession_name TEXT, e_profession_name TEXT);
CREATE TABLE new_voters (id TEXT, name TEXT, village TEXT, address TEXT, mobile_no TEXT, dob TEXT, remark TEXT);

-- Shipped rows. The control panel fills in the customer's details and server URLs. No activation
-- key is shipped, and the paid modules (survey, photos, printer) are off.
INSERT INTO applicationinfo (app_id, brandname) VALUES ('1001', 'Election');
INSERT INTO memberinfo DEFAULT VALUES;
INSERT INTO activation (key_mobile, key_desktop, activated, activation_type, blocked, cpuid) VALUES ('', '', 0, 0, 0, '');

INSERT INTO languages VALUES ('local', 'Marathi', 'l', 1);
INSERT INTO languages VALUES ('hindi', 'Hindi', 'l', 0);
INSERT INTO languages VALUES ('english', 'English', 'e', 0);

-- 'white' is the colour of a voter not yet marked. Each colour is a colour resource of that name.
INSERT INTO color VALUES ('white', 'White', 'White', 'White');
INSERT INTO color VALUES ('red', 'Red', 'Red', 'Red');
INSERT INTO color VALUES ('green', 'Green', 'Green', 'Green');
INSERT INTO color VALUES ('yellow', 'Yellow', 'Yellow', 'Yellow');
INSERT INTO color VALUES ('blue', 'Blue', 'Blue', 'Blue');
INSERT INTO color VALUES ('orange', 'Orange', 'Orange', 'Orange');
INSERT INTO color VALUES ('pink', 'Pink', 'Pink', 'Pink');

-- Labels (keyy, local, hindi, english): one line per key; texts must differ between keys.
INSERT INTO labels VALUES('advance_search','Advance Search','Advance Search','Advance Search');
INSERT INTO labels VALUES('all','All','All','All');
INSERT INTO labels VALUES('assembly','Assembly','Assembly','Assembly');
INSERT INTO labels VALUES('backup','Backup','Backup','Backup');
INSERT INTO labels VALUES('boothaddress','Booth Address','Booth Address','Booth Address');
INSERT INTO labels VALUES('by_address','By Address','By Address','By Address');
INSERT INTO labels VALUES('by_age','By Age','By Age','By Age');
INSERT INTO labels VALUES('by_alphabets','By Alphabets','By Alphabets','By Alphabets');
INSERT INTO labels VALUES('by_boothaddress','By Booth Address','By Booth Address','By Booth Address');
INSERT INTO labels VALUES('by_cast_name','By Caste','By Caste','By Caste');
INSERT INTO labels VALUES('by_color','By Colour','By Colour','By Colour');
INSERT INTO labels VALUES('by_gan','By Gan','By Gan','By Gan');
INSERT INTO labels VALUES('by_gat','By Gat','By Gat','By Gat');
INSERT INTO labels VALUES('by_last_name','By Surname','By Surname','By Surname');
INSERT INTO labels VALUES('by_newaddress','By New Address','By New Address','By New Address');
INSERT INTO labels VALUES('by_part_no','By Part No','By Part No','By Part No');
INSERT INTO labels VALUES('by_profession_name','By Profession','By Profession','By Profession');
INSERT INTO labels VALUES('by_society','By Society','By Society','By Society');
INSERT INTO labels VALUES('by_village','By Village','By Village','By Village');
INSERT INTO labels VALUES('candidate','Candidate','Candidate','Candidate');
INSERT INTO labels VALUES('charts','Charts','Charts','Charts');
INSERT INTO labels VALUES('dead','Dead','Dead','Dead');
INSERT INTO labels VALUES('family','Family','Family','Family');
INSERT INTO labels VALUES('family_by_house','Family By House','Family By House','Family By House');
INSERT INTO labels VALUES('family_by_name','Family By Name','Family By Name','Family By Name');
INSERT INTO labels VALUES('gan','Gan','Gan','Gan');
INSERT INTO labels VALUES('gat','Gat','Gat','Gat');
INSERT INTO labels VALUES('help','Help','Help','Help');
INSERT INTO labels VALUES('important','Important','Important','Important');
INSERT INTO labels VALUES('language','Language','Language','Language');
INSERT INTO labels VALUES('lists','Lists','Lists','Lists');
INSERT INTO labels VALUES('mobile_no_list','Mobile Numbers','Mobile Numbers','Mobile Numbers');
INSERT INTO labels VALUES('name','Name','Name','Name');
INSERT INTO labels VALUES('no','No','No','No');
INSERT INTO labels VALUES('other','Other','Other','Other');
INSERT INTO labels VALUES('part_no','Part No','Part No','Part No');
INSERT INTO labels VALUES('party_name','Party','Party','Party');
INSERT INTO labels VALUES('photo','Photos','Photos','Photos');
INSERT INTO labels VALUES('print_setting','Print Settings','Print Settings','Print Settings');
INSERT INTO labels VALUES('repeated','Repeated','Repeated','Repeated');
INSERT INTO labels VALUES('restore','Restore','Restore','Restore');
INSERT INTO labels VALUES('search','Search','Search','Search');
INSERT INTO labels VALUES('sex','Sex','Sex','Sex');
INSERT INTO labels VALUES('srno','Sr No','Sr No','Sr No');
INSERT INTO labels VALUES('survey','Survey','Survey','Survey');
INSERT INTO labels VALUES('symbol','Symbol','Symbol','Symbol');
INSERT INTO labels VALUES('total','Total','Total','Total');
INSERT INTO labels VALUES('vcardid','Voter Id','Voter Id','Voter Id');
INSERT INTO labels VALUES('village','Village','Village','Village');
INSERT INTO labels VALUES('voted','Voted','Voted','Voted');
INSERT INTO labels VALUES('voter_info','Voter Info','Voter Info','Voter Info');
INSERT INTO labels VALUES('yes','Yes','Yes','Yes');
INSERT INTO labels VALUES('activate','Activate','Activate','Activate');
INSERT INTO labels VALUES('address','Address','Address','Address');
INSERT INTO labels VALUES('age_sex','Age / Sex','Age / Sex','Age / Sex');
INSERT INTO labels VALUES('app_blocked','This app is blocked. Please contact us.','This app is blocked. Please contact us.','This app is blocked. Please contact us.');
INSERT INTO labels VALUES('assembly_mapping','Assembly Mapping','Assembly Mapping','Assembly Mapping');
INSERT INTO labels VALUES('cast','Caste','Caste','Caste');
INSERT INTO labels VALUES('choose_image','Choose Image','Choose Image','Choose Image');
INSERT INTO labels VALUES('color','Colour','Colour','Colour');
INSERT INTO labels VALUES('delete','Delete','Delete','Delete');
INSERT INTO labels VALUES('demands','Demands','Demands','Demands');
INSERT INTO labels VALUES('dob','Date of Birth','Date of Birth','Date of Birth');
INSERT INTO labels VALUES('download','Download','Download','Download');
INSERT INTO labels VALUES('email','E-mail','E-mail','E-mail');
INSERT INTO labels VALUES('export','Export','Export','Export');
INSERT INTO labels VALUES('export_survey','Export Survey','Export Survey','Export Survey');
INSERT INTO labels VALUES('extra_check1','Extra Check 1','Extra Check 1','Extra Check 1');
INSERT INTO labels VALUES('extra_check2','Extra Check 2','Extra Check 2','Extra Check 2');
INSERT INTO labels VALUES('extra_info1','Extra Info 1','Extra Info 1','Extra Info 1');
INSERT INTO labels VALUES('extra_info2','Extra Info 2','Extra Info 2','Extra Info 2');
INSERT INTO labels VALUES('extra_info3','Extra Info 3','Extra Info 3','Extra Info 3');
INSERT INTO labels VALUES('extra_info4','Extra Info 4','Extra Info 4','Extra Info 4');
INSERT INTO labels VALUES('extra_info5','Extra Info 5','Extra Info 5','Extra Info 5');
INSERT INTO labels VALUES('first_name','First Name','First Name','First Name');
INSERT INTO labels VALUES('flat_no','Flat No','Flat No','Flat No');
INSERT INTO labels VALUES('from_age','From Age','From Age','From Age');
INSERT INTO labels VALUES('house_no','House No','House No','House No');
INSERT INTO labels VALUES('last_name','Last Name','Last Name','Last Name');
INSERT INTO labels VALUES('middle_name','Middle Name','Middle Name','Middle Name');
INSERT INTO labels VALUES('mobile1','Mobile 1','Mobile 1','Mobile 1');
INSERT INTO labels VALUES('mobile2','Mobile 2','Mobile 2','Mobile 2');
INSERT INTO labels VALUES('mobile_no','Mobile No','Mobile No','Mobile No');
INSERT INTO labels VALUES('new_address','New Address','New Address','New Address');
INSERT INTO labels VALUES('print_family','Print Family','Print Family','Print Family');
INSERT INTO labels VALUES('profession','Profession','Profession','Profession');
INSERT INTO labels VALUES('save','Save','Save','Save');
INSERT INTO labels VALUES('select_file','Select File','Select File','Select File');
INSERT INTO labels VALUES('send','Send','Send','Send');
INSERT INTO labels VALUES('slip_by_house','Slip By House','Slip By House','Slip By House');
INSERT INTO labels VALUES('slip_by_name','Slip By Name','Slip By Name','Slip By Name');
INSERT INTO labels VALUES('society','Society','Society','Society');
INSERT INTO labels VALUES('terms','Terms and Conditions','Terms and Conditions','Terms and Conditions');
INSERT INTO labels VALUES('terms_text','Use this app only for the campaign team''s own voter lists. The vendor may block or expire the licence.','Use this app only for the campaign team''s own voter lists. The vendor may block or expire the licence.','Use this app only for the campaign team''s own voter lists. The vendor may block or expire the licence.');
INSERT INTO labels VALUES('to_age','To Age','To Age','To Age');
INSERT INTO labels VALUES('update','Update','Update','Update');
INSERT INTO labels VALUES('download_lists','Download Lists','Download Lists','Download Lists');
INSERT INTO labels VALUES('list_update','List Update','List Update','List Update');
INSERT INTO labels VALUES('delete_voters','Delete Voters','Delete Voters','Delete Voters');
INSERT INTO labels VALUES('survey_search','Survey Search','Survey Search','Survey Search');
INSERT INTO labels VALUES('import_survey','Import Survey','Import Survey','Import Survey');
INSERT INTO labels VALUES('location_history','Location History','Location History','Location History');
