DROP SCHEMA IF EXISTS objidx_sample CASCADE;
CREATE SCHEMA objidx_sample;
SET search_path TO objidx_sample;
CREATE TABLE customers (id INTEGER CONSTRAINT customers_pk PRIMARY KEY,
  email VARCHAR(100) NOT NULL CONSTRAINT customers_email_key UNIQUE, name VARCHAR(80));
CREATE TABLE orders (id INTEGER CONSTRAINT orders_pk PRIMARY KEY,
  customer_id INTEGER NOT NULL CONSTRAINT orders_customer_fk REFERENCES customers (id),
  amount NUMERIC(10, 2), placed DATE);
CREATE INDEX orders_placed_idx ON orders (placed);
CREATE TABLE invoices (id INTEGER CONSTRAINT invoices_pk PRIMARY KEY,
  order_id INTEGER NOT NULL CONSTRAINT invoices_order_fk REFERENCES orders (id),
  number VARCHAR(20) NOT NULL CONSTRAINT invoices_number_key UNIQUE, issued DATE);
CREATE INDEX invoices_issued_idx ON invoices (issued);
CREATE VIEW big_orders AS SELECT id, customer_id, amount FROM orders WHERE amount > 100;
CREATE FUNCTION order_total(p_customer INTEGER) RETURNS NUMERIC LANGUAGE sql
  AS 'SELECT COALESCE(SUM(amount), 0) FROM objidx_sample.orders WHERE customer_id = p_customer';
CREATE PROCEDURE add_order(p_id INTEGER, p_customer INTEGER, p_amount NUMERIC) LANGUAGE sql
  AS 'INSERT INTO objidx_sample.orders (id, customer_id, amount) VALUES (p_id, p_customer, p_amount)';
