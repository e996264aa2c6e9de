-- Schema of the sender report service (MariaDB).
-- Load with: mariadb melvavik < sender/src/main/resources/schema.sql

SET NAMES utf8mb4;

-- ---------------------------------------------------------------------------
-- Users
-- ---------------------------------------------------------------------------

-- levels of the users: how many mail threads (consumers) a user may run
CREATE TABLE IF NOT EXISTS user_level (
	level INT NOT NULL,
	name VARCHAR(64) NOT NULL,
	max_mail_thread INT NOT NULL DEFAULT 1,
	PRIMARY KEY (level)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- users with their PGP secret key (and its pass phrase) that decrypts their sender settings
CREATE TABLE IF NOT EXISTS user_info (
	id VARCHAR(64) NOT NULL,
	name VARCHAR(255) NULL,
	email VARCHAR(255) NULL,
	level INT NOT NULL DEFAULT 1,
	secret_key BLOB NULL,
	secret_code VARCHAR(255) NULL,
	status INT NOT NULL DEFAULT 1,
	create_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- a value per (user, field), e.g. last_send_num: the number of mails the user may still send
CREATE TABLE IF NOT EXISTS user_dashboard (
	user_id VARCHAR(64) NOT NULL,
	field VARCHAR(64) NOT NULL,
	value BIGINT NOT NULL DEFAULT 0,
	update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
	PRIMARY KEY (user_id, field)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------
-- Senders: configurations and protocol groups
-- ---------------------------------------------------------------------------

-- a sender configuration of a user; encrypt_setting is its setting (JSON) encrypted with the user's PGP key
-- status: 1 usable, 4 failed its trial
CREATE TABLE IF NOT EXISTS email_config (
	id VARCHAR(64) NOT NULL,
	user_id VARCHAR(64) NOT NULL,
	protocol_type INT NOT NULL DEFAULT 1,
	sender VARCHAR(255) NULL,
	email VARCHAR(255) NOT NULL,
	encrypt_setting BLOB NULL,
	max_transaction INT NOT NULL DEFAULT 0,
	status INT NOT NULL DEFAULT 1,
	memo VARCHAR(1024) NULL,
	create_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
	update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
	PRIMARY KEY (id),
	KEY idx_email_config_user (user_id, protocol_type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- a group of sender configurations of a user (a group whose id is the user id is the user's API group)
CREATE TABLE IF NOT EXISTS protocol_group (
	id VARCHAR(64) NOT NULL,
	user_id VARCHAR(64) NOT NULL,
	name VARCHAR(255) NULL,
	protocol_type INT NOT NULL DEFAULT 1,
	create_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
	PRIMARY KEY (id),
	KEY idx_protocol_group_user (user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- membership of the sender configurations in the protocol groups
CREATE TABLE IF NOT EXISTS protocol_group_config (
	group_id VARCHAR(64) NOT NULL,
	config_id VARCHAR(64) NOT NULL,
	PRIMARY KEY (group_id, config_id),
	KEY idx_protocol_group_config_config (config_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- a value per (user, sender configuration, field, month 'yyyy-MM'), e.g. send: the mails given to the sender this month
CREATE TABLE IF NOT EXISTS user_email_dashboard (
	user_id VARCHAR(64) NOT NULL,
	config_id VARCHAR(64) NOT NULL,
	field VARCHAR(64) NOT NULL,
	month CHAR(7) NOT NULL,
	value BIGINT NOT NULL DEFAULT 0,
	update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
	PRIMARY KEY (user_id, config_id, field, month)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------
-- Receiver groups and their members
-- ---------------------------------------------------------------------------

CREATE TABLE IF NOT EXISTS receiver_group (
	id VARCHAR(64) NOT NULL,
	user_id VARCHAR(64) NOT NULL,
	name VARCHAR(255) NULL,
	create_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
	PRIMARY KEY (id),
	KEY idx_receiver_group_user (user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS receiver_group_member (
	id VARCHAR(64) NOT NULL,
	group_id VARCHAR(64) NOT NULL,
	email VARCHAR(255) NOT NULL,
	name VARCHAR(255) NULL,
	birth DATE NULL,
	gender VARCHAR(16) NULL,
	create_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
	PRIMARY KEY (id),
	UNIQUE KEY uk_receiver_group_member (group_id, email)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------
-- Email marketings
-- ---------------------------------------------------------------------------

-- content: the HTML that the user wrote; blog: that HTML with its links tracked, as the mails send it (UTF-8); sender_group_id: the protocol group whose senders send it (NULL: all the user's senders)
-- type: EmailMarketingTypeEnum (1 normal); status: EmailMarketingStatusEnum
CREATE TABLE IF NOT EXISTS email_marketing (
	id VARCHAR(64) NOT NULL,
	user_id VARCHAR(64) NOT NULL,
	type INT NOT NULL DEFAULT 1,
	title VARCHAR(255) NULL,
	content MEDIUMTEXT NULL,
	blog MEDIUMBLOB NULL,
	sender_group_id VARCHAR(64) NULL,
	status INT NOT NULL DEFAULT 0,
	memo VARCHAR(1024) NULL,
	create_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
	update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
	PRIMARY KEY (id),
	KEY idx_email_marketing_user (user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- the receiver groups of an email marketing
CREATE TABLE IF NOT EXISTS email_marketing_receiver_group (
	email_marketing_id VARCHAR(64) NOT NULL,
	group_id VARCHAR(64) NOT NULL,
	PRIMARY KEY (email_marketing_id, group_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- the receivers of an email marketing; type: EmailMarketingReceiverType (1 normal);
-- status: EmailMarketingReceiverStatus (0 init, 100 handling, 200 success, 500 error)
CREATE TABLE IF NOT EXISTS email_marketing_receiver (
	id VARCHAR(64) NOT NULL,
	email_marketing_id VARCHAR(64) NOT NULL,
	user_id VARCHAR(64) NOT NULL,
	type INT NOT NULL DEFAULT 1,
	email VARCHAR(255) NOT NULL,
	name VARCHAR(255) NULL,
	birth VARCHAR(32) NULL,
	gender VARCHAR(16) NULL,
	status INT NOT NULL DEFAULT 0,
	memo VARCHAR(1024) NULL,
	email_config_id VARCHAR(64) NULL,
	sender_name VARCHAR(255) NULL,
	sender_email VARCHAR(255) NULL,
	expense BIGINT NULL,
	create_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
	update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
	PRIMARY KEY (id),
	KEY idx_email_marketing_receiver_status (email_marketing_id, status),
	KEY idx_email_marketing_receiver_email (email_marketing_id, email)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- a value per (email marketing, param): receivers, start, end, transaction, fail
CREATE TABLE IF NOT EXISTS email_marketing_dashboard (
	email_marketing_id VARCHAR(64) NOT NULL,
	param VARCHAR(64) NOT NULL,
	score DOUBLE NOT NULL DEFAULT 0,
	update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
	PRIMARY KEY (email_marketing_id, param)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- the tracked links of an email marketing (the content links to <system_param 4><id>);
-- status: 0 current, other values: removed (kept so that the mails sent before still resolve)
CREATE TABLE IF NOT EXISTS email_marketing_link (
	id VARCHAR(64) NOT NULL,
	email_marketing_id VARCHAR(64) NOT NULL,
	user_id VARCHAR(64) NULL,
	link TEXT NOT NULL,
	title VARCHAR(1024) NULL,
	status INT NOT NULL DEFAULT 0,
	create_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
	update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
	PRIMARY KEY (id),
	KEY idx_email_marketing_link_marketing (email_marketing_id, status)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- the schedule of an email marketing (one per marketing); type: SchedlueTypeEnum (1 date, 2 daily);
-- status: SchedlueStatusEnum (0 wait, 1 finish, 2 revoke)
CREATE TABLE IF NOT EXISTS email_marketing_schedule (
	email_marketing_id VARCHAR(64) NOT NULL,
	type INT NOT NULL,
	cron VARCHAR(255) NULL,
	source VARCHAR(255) NULL,
	number INT NOT NULL DEFAULT 0,
	status INT NOT NULL DEFAULT 0,
	message VARCHAR(1024) NULL,
	create_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
	update_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
	PRIMARY KEY (email_marketing_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------
-- Events: calendar, the mails of the groups for the events
-- ---------------------------------------------------------------------------

-- the calendar events of a locale (e.g. en_US)
CREATE TABLE IF NOT EXISTS event_calendar (
	id INT NOT NULL AUTO_INCREMENT,
	event_id INT NOT NULL,
	name VARCHAR(255) NOT NULL,
	locale VARCHAR(16) NOT NULL,
	calendar DATETIME NOT NULL,
	PRIMARY KEY (id),
	KEY idx_event_calendar_locale (locale, calendar)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- the mail of a receiver group for an event; type: 1 birthday (event 1), 2 festival (an event of the calendar)
-- oauth_key: the sender key of the mail API; timer_utc: the send time of a festival mail; status: 1 active
CREATE TABLE IF NOT EXISTS receiver_group_event (
	group_id VARCHAR(64) NOT NULL,
	event_id INT NOT NULL,
	type INT NOT NULL,
	title VARCHAR(255) NULL,
	template MEDIUMTEXT NULL,
	oauth_key VARCHAR(255) NULL,
	timer_utc DATETIME(3) NULL,
	status INT NOT NULL DEFAULT 1,
	PRIMARY KEY (group_id, event_id),
	KEY idx_receiver_group_event_event (event_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- further templates of the mail of a group for an event; one of them is picked at random
CREATE TABLE IF NOT EXISTS receiver_group_event_template (
	id INT NOT NULL AUTO_INCREMENT,
	group_id VARCHAR(64) NOT NULL,
	event_id INT NOT NULL,
	template MEDIUMTEXT NOT NULL,
	PRIMARY KEY (id),
	KEY idx_receiver_group_event_template (group_id, event_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------
-- System
-- ---------------------------------------------------------------------------

-- system parameters; type 2 are loaded at start-up into DataCenter (id 4: base address of tracked links)
CREATE TABLE IF NOT EXISTS system_param (
	id INT NOT NULL,
	type INT NOT NULL,
	name VARCHAR(255) NULL,
	content VARCHAR(2048) NULL,
	memo VARCHAR(1024) NULL,
	PRIMARY KEY (id),
	KEY idx_system_param_type (type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- error messages by code, loaded at start-up by ErrorInstance
CREATE TABLE IF NOT EXISTS error_message (
	code INT NOT NULL,
	message VARCHAR(1024) NOT NULL,
	PRIMARY KEY (code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------
-- Seed rows
-- ---------------------------------------------------------------------------

INSERT IGNORE INTO system_param (id, type, name, content, memo) VALUES
	(4, 2, 'LINK_TRACK_URL', 'http://localhost:8080/link/', 'base address of a tracked link, followed by the link id');

INSERT IGNORE INTO error_message (code, message) VALUES
	(0, 'Success'),
	(500, 'System error');

INSERT IGNORE INTO user_level (level, name, max_mail_thread) VALUES
	(1, 'default', 5);
