-- Tables of the leads part, with the columns that the code reads and writes.
create table if not exists LeadDetails (
  id int auto_increment primary key,
  name varchar(255),
  Contacts varchar(255),
  ContactsEmail varchar(1000),
  email varchar(255),
  website varchar(255),
  telephone varchar(100),
  description text,
  SalesStage varchar(100),
  PrimaryOwner int,
  CampaignType varchar(100),
  Category varchar(100),
  Rating int,
  Status varchar(100),
  ProductsOfInterest varchar(255)
);

create table if not exists InteractionDetails (
  id int auto_increment primary key,
  leadid int,
  interactionDate datetime,
  type varchar(50),
  Remarks longtext,
  Caller int,
  status varchar(100),
  finalresult varchar(100),
  subject text,
  senderEmail varchar(1000),
  salesstage varchar(100)
);

create table if not exists Attachment (
  id int auto_increment primary key,
  Attachment longblob,
  AttachmentName varchar(255),
  contentType text
);

create table if not exists InteractionAttachmentMapping (
  InteractionID int,
  AttachmentID int
);
